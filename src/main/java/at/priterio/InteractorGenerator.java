/*
 * Generates Java sources for presenters and their interactors with Roaster and writes them into
 * package folders. generateAll visits the added presenters in order. When a presenter has an
 * Interactor, it builds and writes the interactor interface with a nested Callback, then its Impl
 * class, under domainPath. For every presenter it then builds and writes the presenter interface
 * with a nested View, then its Impl, under presenterPath. The six Roaster fields carry state
 * between these steps, since each Impl reads the interface and nested type built just before it.
 * Base types are loaded by Class.forName under basePackage, and misses are logged rather than
 * thrown.
 */
package at.priterio;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.forge.roaster.Roaster;
import org.jboss.forge.roaster.model.source.JavaClassSource;
import org.jboss.forge.roaster.model.source.JavaInterfaceSource;
import org.jboss.forge.roaster.model.source.MethodSource;

public class InteractorGenerator {
    /**
     * Output root for presenter interfaces and Impl classes; the one-path constructor makes it
     * equal to domainPath.
     */
    private String presenterPath;
    /**
     * Output root for interactor interfaces and Impl classes.
     */
    private String domainPath;

    //region Members
    private final String basePackage;

    /**
     * Presenters in the order they were added; generateAll handles them in this order.
     */
    private final List<Presenter> presenters;

    /**
     * Roaster sources for the presenter being generated, overwritten on each pass of generateAll.
     * The Impl builders read the interfaces, so each interface must be set up before its Impl.
     */
    private JavaInterfaceSource interactorInterface;
    /**
     * Null unless the current presenter has an Interactor. setUpPresenterImpl relies on this to
     * decide where the interactor callback type comes from.
     */
    private JavaInterfaceSource interactorInterfaceCallback;
    private JavaClassSource interactorImpl;
    private JavaInterfaceSource presenterInterface;
    private JavaInterfaceSource presenterInterfaceCallback;
    private JavaClassSource presenterImpl;
    //endregion Members

    private InteractorGenerator(String basePackage) {
        // Null and empty values are rejected because every generated package and every looked-up
        // class name starts with this prefix.
        if (basePackage == null)
            throw new IllegalArgumentException("The parameter 'basePackage' can not be null!");
        if (basePackage.isEmpty())
            throw new IllegalArgumentException("The parameter 'basePackage' can not be empty!");

        // The trailing dot lets later code append relative names directly. For example,
        // "at.priterio" plus "base.BaseView" gives "at.priterio.base.BaseView".
        this.basePackage = basePackage + ".";

        presenters = new LinkedList<>();
    }

    /**
     * Both output roots share one folder, which is only checked for resolvability, not existence.
     */
    public InteractorGenerator(String basePackage, String appPath) {
        this(basePackage);

        if (appPath == null)
            throw new IllegalArgumentException("The parameter 'appPath' can not be null!");
        if (!FileUtils.isFilePathValid(appPath))
            throw new IllegalArgumentException("The 'appPath' you specified is not valid!");

        this.presenterPath = appPath;
        this.domainPath = appPath;
    }

    /**
     * Lets presenter sources and interactor sources go to different source trees.
     */
    public InteractorGenerator(String basePackage, String presenterPath, String domainPath) {
        this(basePackage);

        if (presenterPath == null)
            throw new IllegalArgumentException("The parameter 'presenterPath' can not be null!");
        if (!FileUtils.isFilePathValid(presenterPath))
            throw new IllegalArgumentException("The 'presenterPath' you specified is not valid!");

        if (domainPath == null)
            throw new IllegalArgumentException("The parameter 'domainPath' can not be null!");
        if (!FileUtils.isFilePathValid(domainPath))
            throw new IllegalArgumentException("The 'domainPath' you specified is not valid!");

        this.presenterPath = presenterPath;
        this.domainPath = domainPath;
    }

    //region Presenter
    public void addAllPresenters(List<Presenter> presenters) {
        if (presenters == null)
            throw new IllegalArgumentException("The parameter 'presenters' can not be null!");

        // Each element goes through addPresenter, so a null element throws after the earlier
        // elements have already been added.
        for (Presenter presenter : presenters)
            addPresenter(presenter);
    }

    public void addPresenter(Presenter presenter) {
        if (presenter == null)
            throw new IllegalArgumentException("The parameter 'presenter' can not be null!");

        presenters.add(presenter);
    }
    //endregion Presenter

    //region Generation
    public void generateAll() {
        try {
            for (Presenter presenter : presenters) {
                // region Interactor
                Interactor interactor = presenter.getInteractor();
                // A presenter built from an interactor name alone has no Interactor, so nothing is
                // generated on the interactor side, and its Impl later loads an existing Callback
                // type instead.
                if(interactor != null) {
                    // The interface must come first, because setUpInteractorImpl types the
                    // callback field and parameter by interactorInterfaceCallback and implements
                    // interactorInterface.
                    setUpInteractorInterface(interactor);
                    FileUtils.interfaceToFile(interactorInterface, new File(domainPath));
                    setUpInteractorImpl(interactor);
                    FileUtils.classToFile(interactorImpl, new File(domainPath));
                }


                // endregion

                // region Presenter

                setUpPresenterInterface(presenter);
                FileUtils.interfaceToFile(presenterInterface, new File(presenterPath));

                // Needs presenterInterface and presenterInterfaceCallback from
                // setUpPresenterInterface, plus interactorInterfaceCallback from this pass if
                // there was one. That field is cleared after each presenter, so a later presenter
                // without an Interactor does not pick up this one's Callback.
                setUpPresenterImpl(presenter);
                FileUtils.classToFile(presenterImpl, new File(presenterPath));

                //endregion
                interactorInterfaceCallback = null;
            }
        } catch (IOException e) {
            // A write failure ends the whole run as an unchecked exception; files written for
            // earlier presenters stay on disk.
            throw new UncheckedIOException(e);
        }
    }

    //region Presenter
    private void setUpPresenterImpl(Presenter presenter) {
        try {
            // For "generated.SamplePresenter" under "at.priterio." this gives package
            // "at.priterio.generated.impl" and class "SamplePresenterImpl". The class extends
            // base.AbstractPresenter, implements the presenter interface, and implements the
            // interactor's Callback. Without an Interactor, that Callback is loaded by binary
            // name, as basePackage plus the interactor name plus "$Callback", so that class must
            // already be compiled.
            this.presenterImpl =
                    Roaster.create(JavaClassSource.class)
                            .setPackage(validatePackage(basePackage + presenter.getPackage() + ".impl"))
                            .setName(presenter.getSimpleName() + "Impl");

            //region properties
            setUpPresenterProperties(presenter);
            //endregion

            //region constructor
            setUpPresenterConstructor(presenter);
            //endregion

            //region Base Implementations
            presenterImpl.extendSuperType(Class.forName(basePackage + "base.AbstractPresenter"))
                    .addInterface(presenterInterface);
            //endregion

            if (interactorInterfaceCallback != null)
                presenterImpl.addInterface(interactorInterfaceCallback);
            else
                presenterImpl.addInterface(Class.forName(basePackage + presenter.getFullyQualifiedInteractorName() + "$Callback"));

        } catch (ClassNotFoundException e) {
            // A missing base type is only logged, and setup stops at that point; generateAll still
            // writes presenterImpl as far as it was built.
            logClassNotFound(e.getMessage());
        }
    }

    private void setUpPresenterConstructor(Presenter presenter) throws ClassNotFoundException {
        // Parameters and body are built separately but must agree, since the body refers to the
        // parameter names executor, mainThread, view and each property name.
        final MethodSource constructor = presenterImpl.addMethod().setConstructor(true).setPublic();

        //region Params
        setUpPresenterConstructorParams(presenter, constructor);
        //endregion

        //region Body
        setUpPresenterConstructorBody(presenter, constructor);
        //endregion
    }

    private void setUpPresenterConstructorBody(Presenter presenter, MethodSource constructor) {
        // The generated body passes executor and mainThread to the AbstractPresenter super
        // constructor, then null-checks view and each property of a non-primitive type.
        String body = "super(executor, mainThread);\r\n" +
                "if(view == null)\r\n" +
                "   throw new IllegalArgumentException(\"The parameter 'view' can not be null!\");\r\n";

        // Primitive properties get no null check because they cannot hold null. For a String
        // property testString, the body gains "if(testString == null)" followed by a throw.
        final Property[] params = presenter.getProperties();
        for (int i = 0; i < params.length; i++) {
            if (!params[i].getType().isPrimitive()) {
                body += "if(" + params[i].getName() + " == null)\r\n" +
                        "   throw new IllegalArgumentException(\"The parameter '" + params[i].getName() + "' can not be null!\");\r\n";
            }
        }
        body += " \r\n";
        body += "this.view = view;\r\n";
        // Every property, primitive or not, is assigned to the field of the same name created in
        // setUpPresenterProperties.
        for (int i = 0; i < params.length; i++) {
            body += "this." + params[i].getName() + " = " + params[i].getName() + ";\r\n";
        }

        constructor.setBody(body);
    }

    private void setUpPresenterConstructorParams(Presenter presenter, MethodSource constructor) throws ClassNotFoundException {
        // Class.forName throws if the executor types are not compiled under basePackage;
        // setUpPresenterImpl catches and logs that.
        constructor.addParameter(Class.forName(basePackage + "executor.Executor"), "executor");
        constructor.addParameter(Class.forName(basePackage + "executor.MainThread"), "mainThread");
        // Typed by the nested View interface, which setUpPresenterInterface must already have set
        // for this presenter.
        constructor.addParameter(presenterInterfaceCallback, "view");

        final Property[] params = presenter.getProperties();
        for (int i = 0; i < params.length; i++) {
            constructor.addParameter(params[i].getType(), params[i].getName());
        }
    }

    private void setUpPresenterProperties(Presenter presenter) {
        // The fields mirror the constructor parameters except executor and mainThread, which go to
        // the superclass.
        presenterImpl.addProperty(presenterInterfaceCallback, "view")
                .setAccessible(false).setMutable(false);

        final Property[] properties = presenter.getProperties();
        for (int i = 0; i < properties.length; i++) {
            presenterImpl.addProperty(properties[i].getType(), properties[i].getName())
                    .setAccessible(false).setMutable(false);
        }
    }

    private void setUpPresenterInterface(Presenter presenter) {
        // Creates the presenter interface extending BasePresenter. BaseView is imported because
        // the nested View extends it and is printed inside this interface. The outer interface is
        // assigned before the callback setup, which adds imports to it.
        try {
            //region setup presenter interface
            presenterInterface =
                    Roaster.create(JavaInterfaceSource.class)
                            .setPackage(validatePackage(basePackage + presenter.getPackage()))
                            .setName(presenter.getSimpleName())
                            .addInterface(Class.forName(basePackage + "base.BasePresenter"));
            presenterInterface.addImport(Class.forName(basePackage + "base.BaseView"));
            //endregion

            //region setup callback interface
            setUpPresenterInterfaceCallback(presenter);
            //endregion

            //region setup methods
            setUpPresenterInterfaceMethods(presenter);
            //endregion

        } catch (ClassNotFoundException e) {
            logClassNotFound(e.getMessage());
        }
    }

    private void setUpPresenterInterfaceMethods(Presenter presenter) {
        // Copies each Method's return type, name and parameters into an abstract method of the
        // presenter interface.
        final Method[] methods = presenter.getMethods();
        for (int i = 0; i < methods.length; i++) {
            final MethodSource method = presenterInterface.addMethod();
            method.setReturnType(methods[i].getReturnType()).setName(methods[i].getName());
            final Property[] params = methods[i].getParams();
            for (int j = 0; j < params.length; j++) {
                method.addParameter(params[j].getType(), params[j].getName());
            }
        }
    }

    private void setUpPresenterInterfaceCallback(Presenter presenter) {
        try {
            // The nested interface is named "View" and is package-private. Its package is the
            // outer interface's qualified name, for example
            // "at.priterio.generated.SamplePresenter".
            presenterInterfaceCallback =
                    Roaster.create(JavaInterfaceSource.class)
                            .setPackage(validatePackage(basePackage + presenter.getPackage() + "." + presenter.getSimpleName()))
                            .setName("View").setPackagePrivate()
                            .addInterface(Class.forName(basePackage + "base.BaseView"));
            // For a presenter built from an Interactor these are the interactor's callback
            // methods, so View declares the same methods as the interactor's Callback.
            final Method[] callbackMethods = presenter.getCallBackMethods();
            for (int i = 0; i < callbackMethods.length; i++) {
                final MethodSource method =
                        presenterInterfaceCallback.addMethod().setName(callbackMethods[i].getName())
                                .setReturnType(callbackMethods[i].getReturnType());

                final Property[] params = callbackMethods[i].getParams();
                for (int j = 0; j < params.length; j++) {
                    method.addParameter(params[j].getType(), params[j].getName());
                    // Parameter types are imported into the outer interface, since the nested View
                    // is emitted inside its file.
                    presenterInterface.addImport(params[j].getType());
                }
            }

            presenterInterface.addNestedType(presenterInterfaceCallback);
        } catch (ClassNotFoundException e) {
            logClassNotFound(e.getMessage());
        }
    }
    //endregion Presenter

    //region Interactor
    //region Interactor Impl
    private void setUpInteractorImpl(Interactor interactor) {
        try {
            // For "generated.SampleInteractor" this gives
            // "at.priterio.generated.impl.SampleInteractorImpl", which extends
            // interactors.base.AbstractInteractor and implements the interactor interface.
            interactorImpl = Roaster.create(JavaClassSource.class)
                    .setPackage(validatePackage(basePackage + interactor.getPackage() + ".impl"))
                    .setName(interactor.getSimpleName() + "Impl");

            //region properties
            setUpInteractorProperties(interactor);
            //endregion

            //region constructor
            setUpInteractorConstructor(interactor);
            //endregion

            //region Base Implementations
            interactorImpl.extendSuperType(Class.forName(basePackage + "interactors.base.AbstractInteractor"))
                    .implementInterface(interactorInterface);
            //endregion

        } catch (ClassNotFoundException e) {
            // As on the presenter side, a missing base type is logged, and generateAll writes
            // interactorImpl as far as it got.
            logClassNotFound(e.getMessage());
        }
    }

    private void setUpInteractorProperties(Interactor interactor) {
        // The callback field is typed by the nested Callback built in
        // setUpInteractorInterfaceCallback, so that method must run first.
        interactorImpl.addProperty(interactorInterfaceCallback, "callback")
                .setAccessible(false).setMutable(false);

        final Property[] properties = interactor.getProperties();
        for (int i = 0; i < properties.length; i++) {
            interactorImpl.addProperty(properties[i].getType(), properties[i].getName())
                    .setAccessible(false).setMutable(false);
        }
    }

    private void setUpInteractorConstructor(Interactor interactor) {
        // Unlike setUpPresenterConstructor, this catches ClassNotFoundException itself. As a
        // result, setUpInteractorImpl still goes on to set the superclass and interface after a
        // failed executor lookup.
        final MethodSource constructor = interactorImpl.addMethod().setConstructor(true).setPublic();

        try {
            //region Params
            setUpInteractorConstructorParams(interactor, constructor);
            //endregion

            //region Body
            setUpInteractorConstructorBody(interactor, constructor);
            //endregion
        } catch (ClassNotFoundException e) {
            logClassNotFound(e.getMessage());
        }
    }

    private void setUpInteractorConstructorBody(Interactor interactor, MethodSource constructor) {
        // Mirrors the presenter body, with threadExecutor and callback in place of executor and
        // view. The names here must match those in setUpInteractorConstructorParams.
        String body = "super(threadExecutor, mainThread);\r\n" +
                "\r\n" +
                "if(callback == null)\r\n" +
                "   throw new IllegalArgumentException(\"The parameter 'callback' can not be null!\");\r\n";

        final Property[] params = interactor.getProperties();
        for (int i = 0; i < params.length; i++) {
            // Only non-primitive properties get a null check. For example, a String testString
            // adds one check and an int property adds none.
            if (!params[i].getType().isPrimitive()) {
                body += "if(" + params[i].getName() + " == null)\r\n" +
                        "   throw new IllegalArgumentException(\"The parameter '" + params[i].getName() + "' can not be null!\");\r\n";
            }
        }
        body += " \r\n";
        body += "this.callback = callback;\r\n";
        for (int i = 0; i < params.length; i++) {
            body += "this." + params[i].getName() + " = " + params[i].getName() + ";\r\n";
        }
        constructor.setBody(body);
    }

    private void setUpInteractorConstructorParams(Interactor interactor, MethodSource constructor)
            throws ClassNotFoundException {
        // Parameter order is threadExecutor, mainThread, callback, then each property in list
        // order.
        constructor.addParameter(Class.forName(basePackage + "executor.Executor"), "threadExecutor");
        constructor.addParameter(Class.forName(basePackage + "executor.MainThread"), "mainThread");
        constructor.addParameter(interactorInterfaceCallback, "callback");

        final Property[] properties = interactor.getProperties();
        for (int i = 0; i < properties.length; i++) {
            constructor.addParameter(properties[i].getType(), properties[i].getName());
        }
    }
    //endregion Interactor Impl

    //region Interactor Interface
    private void setUpInteractorInterface(Interactor interactor) {
        // If interactors.base.Interactor cannot be loaded, the throw happens before the
        // assignment, so interactorInterface is not replaced and the callback setup below does not
        // run.
        try {
            //region setup interactor
            interactorInterface = Roaster.create(JavaInterfaceSource.class)
                    .setPackage(validatePackage(basePackage + interactor.getPackage()))
                    .setName(interactor.getSimpleName())
                    .addInterface(Class.forName(basePackage + "interactors.base.Interactor"));
            //endregion

            //region setup callback interface
            setUpInteractorInterfaceCallback(interactor);
            //endregion

        } catch (ClassNotFoundException e) {
            logClassNotFound(e.getMessage());
        }
    }

    private void setUpInteractorInterfaceCallback(Interactor interactor) {
        // The nested Callback is package-private, and its package is the outer interface's
        // qualified name, such as "at.priterio.generated.SampleInteractor". No base type is looked
        // up here, so no ClassNotFoundException can arise.
        interactorInterfaceCallback = Roaster.create(JavaInterfaceSource.class)
                .setName("Callback")
                .setPackage(validatePackage(basePackage + interactor.getPackage() + "." + interactor.getSimpleName()))
                .setPackagePrivate();

        final Method[] callbackMethods = interactor.getCallBackMethods();
        for (int i = 0; i < callbackMethods.length; i++) {
            final MethodSource source = interactorInterfaceCallback.addMethod().setReturnType(callbackMethods[i].getReturnType());
            source.setName(callbackMethods[i].getName());
            final Property[] params = callbackMethods[i].getParams();
            for (int j = 0; j < params.length; j++) {
                source.addParameter(params[j].getType(), params[j].getName());
                // Parameter types go onto the outer interface's imports because Callback is
                // printed inside it.
                interactorInterface.addImport(params[j].getType());
            }
        }
        interactorInterface.addNestedType(interactorInterfaceCallback);
    }
    //endregion Interactor Interface
    //endregion Interactor
    //endregion generation

    private void logClassNotFound(String className) {
        // Logs to the root logger at SEVERE. Callers pass the ClassNotFoundException message,
        // which Class.forName fills with the missing class name.
        Logger.getLogger("").log(Level.SEVERE, "Could not find the class '" + className + "'!");
    }

    /**
     * Normalises packages built from joined parts. "at.priterio." + "" + ".impl" gives
     * "at.priterio.impl", and "at.priterio." + "" gives "at.priterio".
     */
    private String validatePackage(String pckg) {
        if (pckg == null)
            throw new IllegalArgumentException("The parameter 'pckg' can not be null!");

        // Each non-overlapping ".." becomes "." once, then one trailing dot is dropped. At every
        // call site pckg starts with basePackage and its dot, so it is never empty here.
        final StringBuilder sb = new StringBuilder(pckg.replace("..", "."));
        if (sb.charAt(sb.length() - 1) == '.')
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
