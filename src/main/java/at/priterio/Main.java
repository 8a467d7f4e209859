package at.priterio;

import java.util.LinkedList;
import java.util.List;

public class Main {
    /**
     * Sample run. It writes SampleInteractor and SamplePresenter sources under ./src/main/java,
     * which needs the at.priterio base and executor classes on the classpath.
     */
    public static void main(String[] args) {
        final List<Method> methods = new LinkedList<>();
        methods.add(new Method("testMethod", void.class, new Property(String.class, "testString")));
        final InteractorGenerator generator = new InteractorGenerator("at.priterio", "./src/main/java");
        final List<Property> properties = new LinkedList<>();
        properties.add(new Property(String.class, "testString"));
        final Interactor interactor = new Interactor("generated.SampleInteractor", properties, new Method("onMessagesRetrieved", void.class, new Property(String.class, "test")));
        generator.addPresenter(new Presenter("generated.SamplePresenter", interactor, methods));
        generator.generateAll();
    }
}
