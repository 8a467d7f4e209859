/*
 * Pairs a parameter or field type with its name, and both are required. The generator calls
 * isPrimitive on the type to decide whether to emit a null check.
 */
package at.priterio;

class Property {
    private Class type;
    private String name;

    public Property(Class type, String name) {
        if(type == null)
            throw new IllegalArgumentException("The parameter 'type' can not be null!");
        if(name == null)
            throw new IllegalArgumentException("The parameter 'name' can not be null!");

        this.type = type;
        this.name = name;
    }

    //region Name
    public String getName() {
        return name;
    }
    //endregion Name

    //region Type
    public Class getType() {
        return type;
    }
    //endregion Type
}
