/*
 * Holds an interactor's dotted name, its properties and its callback methods, and splits the name
 * into package and simple name for code generation. The getters hand out fresh arrays, but the
 * property list is the caller's own list, not a copy.
 */
package at.priterio;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class Interactor {
    private final String name;
    private final List<Property> properties;
    private final List<Method> callBackMethods;

    public Interactor(String fullyQualifiedName, List<Property> properties, Method... callBackMethods) {
        if(fullyQualifiedName == null)
            throw new IllegalArgumentException("The parameter 'fullyQualifiedName' can not be null!");

        this.name = fullyQualifiedName;
        // A null list becomes an empty one, so getProperties never has to handle null.
        if(properties != null)
            this.properties = properties;
        else
            this.properties = new LinkedList<>();
        this.callBackMethods = Arrays.asList(callBackMethods);
    }

    //region Property for field 'name'
    public String getSimpleName() {
        // "generated.SampleInteractor" splits into ["generated", "SampleInteractor"]; a name
        // without dots is returned whole.
        final String[] splitName = name.split("\\.");
        return splitName[splitName.length - 1];
    }

    public String getPackage() {
        final String[] splitName = name.split("\\.");
        final StringBuilder sb = new StringBuilder();
        // Joins every segment but the last with dots, so a name without dots gives an empty
        // package.
        for (int i = 0; i < splitName.length - 1; i++) {
            if (i > 0)
                sb.append(".");
            sb.append(splitName[i]);
        }
        return sb.toString();
    }
    //endregion Property for field 'name'

    //region Properties
    public Property[] getProperties() {
        return properties.toArray(new Property[properties.size()]);
    }
    //endregion Properties

    //region CallBackMethods
    public Method[] getCallBackMethods() {
        return callBackMethods.toArray(new Method[callBackMethods.size()]);
    }
    //endregion CallBackMethods
}
