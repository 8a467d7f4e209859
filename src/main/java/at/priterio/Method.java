/*
 * Describes one method to generate, with its name, return type and parameters, all required to be
 * non-null.
 */
package at.priterio;

class Method {
    private String name;
    private Class returnType;
    private Property[] params;

    /**
     * Only the params array is null-checked, not its entries; a call with no varargs gives a
     * method with no parameters.
     */
    public Method(String name, Class returnType, Property... params) {
        if(name == null)
            throw new IllegalArgumentException("The parameter 'name' can not be null!");
        if(returnType == null)
            throw new IllegalArgumentException("The parameter 'returnType' can not be null!");
        if(params == null)
            throw new IllegalArgumentException("The parameter 'params' can not be null!");

        this.name = name;
        this.returnType = returnType;
        // The array is kept as passed, and getParams returns it directly.
        this.params = params;
    }

    //region Name
    public String getName() {
        return name;
    }
    //endregion Name

    //region ReturnType
    public Class getReturnType() {
        return returnType;
    }
    //endregion ReturnType

    //region Params
    public Property[] getParams() {
        return params;
    }
    //endregion Params
}
