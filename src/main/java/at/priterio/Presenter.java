/*
 * Describes a presenter to generate and supplies the generator with its name, methods, properties
 * and callbacks. It is built either around an Interactor, whose properties and callback methods it
 * then reports, or around an interactor's dotted name plus its own properties and callbacks, in
 * which case getInteractor returns null. The private constructor holds the checks both share.
 */
package at.priterio;

import java.util.Arrays;
import java.util.List;

class Presenter {
    private final String fullyQualifiedName;

    private final List<Method> methods;
    /**
     * Set only by the name-based constructor; null when the presenter is built around an
     * Interactor.
     */
    private String fullyQualifiedInteractorName;
    /**
     * Set only by the Interactor-based constructor; whether it is present decides where
     * getProperties and getCallBackMethods read from.
     */
    private Interactor interactor;

    private List<Property> properties;
    private List<Method> callBackMethods;

    //region Constructor
    private Presenter(String fullyQualifiedName, List<Method> methods) {
        if (fullyQualifiedName == null)
            throw new IllegalArgumentException("The parameter 'fullyQualifiedName' can not be null!");
        if (methods == null)
            throw new IllegalArgumentException("The parameter 'methods' can not be null!");

        this.fullyQualifiedName = fullyQualifiedName;
        // The list is kept as passed, so later changes the caller makes appear in getMethods.
        this.methods = methods;
    }

    public Presenter(String fullyQualifiedName, String fullyQualifiedInteractorname, List<Property> properties, List<Method> methods, Method... callBackMethods) {
        this(fullyQualifiedName, methods);
        if (fullyQualifiedInteractorname == null)
            throw new IllegalArgumentException("The parameter 'fullyQualifiedInteractorname' can not be null!");
        if (properties == null)
            throw new IllegalArgumentException("The parameter 'properties' can not be null!");
        if (callBackMethods == null)
            throw new IllegalArgumentException("The parameter 'callBackMethods' can not be null!");

        this.fullyQualifiedInteractorName = fullyQualifiedInteractorname;
        this.properties = properties;
        // Arrays.asList gives a fixed-size list over the varargs array.
        this.callBackMethods = Arrays.asList(callBackMethods);
    }

    public Presenter(String fullyQualifiedName, Interactor interactor, List<Method> methods) {
        this(fullyQualifiedName, methods);
        if (interactor == null)
            throw new IllegalArgumentException("The parameter 'interactor' can not be null!");

        this.interactor = interactor;
    }
    //endregion Constructor

    //region Property for field 'name'
    public String getSimpleName() {
        final String[] splitName = fullyQualifiedName.split("\\.");
        // "generated.SamplePresenter" gives "SamplePresenter" here, and getPackage gives
        // "generated".
        return splitName[splitName.length - 1];
    }

    public String getPackage() {
        final String[] splitName = fullyQualifiedName.split("\\.");
        final StringBuilder sb = new StringBuilder();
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
        // With an Interactor, the generated presenter constructor takes the same extra properties
        // as the generated interactor constructor.
        if (interactor != null)
            return interactor.getProperties();
        else
            return properties.toArray(new Property[properties.size()]);
    }
    //endregion Properties

    //region CallBackMethods
    public Method[] getCallBackMethods() {
        // Same choice as getProperties, so the View interface then declares the interactor's
        // callback methods.
        if (interactor != null)
            return interactor.getCallBackMethods();
        else
            return callBackMethods.toArray(new Method[callBackMethods.size()]);
    }
    //endregion CallBackMethods

    //region Methods
    public Method[] getMethods() {
        return methods.toArray(new Method[methods.size()]);
    }
    //endregion Methods

    //region Interactor
    public Interactor getInteractor() {
        return interactor;
    }

    public String getFullyQualifiedInteractorName() {
        return fullyQualifiedInteractorName;
    }
    //endregion Interactor
}
