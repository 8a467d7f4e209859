/*
 * Drives the generator end to end and checks its output by parsing the written Java files with
 * Roaster rather than by comparing text. Each test builds an InteractorGenerator with one or two
 * root folders, adds presenters, calls generateAll, then inspects supertypes, implemented
 * interfaces, constructor parameter order and constructor bodies. Some tests also run the system
 * Java compiler over the output with the test classpath, so generated code must resolve against
 * the base types of this project. Every test except the sample run writes into its own temporary
 * folder, so those tests share no files.
 */
package at.priterio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.jboss.forge.roaster.Roaster;
import org.jboss.forge.roaster.model.source.JavaClassSource;
import org.jboss.forge.roaster.model.source.JavaInterfaceSource;
import org.jboss.forge.roaster.model.source.MethodSource;
import org.jboss.forge.roaster.model.source.ParameterSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the generator, run through InteractorGenerator as Main joins it, into temporary
 * folders; the sample run writes under surefire's working directory in target/.
 */
class GenerationTest {
    /**
     * Relative folder of the package at.priterio.generated, prefixed to every file name the sample
     * run checks.
     */
    private static final String GENERATED = "at/priterio/generated/";

    /**
     * JUnit creates a fresh directory for each test method and deletes it afterwards.
     */
    @TempDir
    Path temp;

    @Test
    void sampleRunWritesTheFourFiles() throws Exception {
        // An empty path resolved to absolute gives the process working directory.
        final Path cwd = Paths.get("").toAbsolutePath();
        // This check comes before any deletion, so a wrong working directory fails the test before
        // a file is touched.
        assertEquals("sample-run", cwd.getFileName().toString(), "Main must not write into the project's own sources");
        final Path root = cwd.resolve("src/main/java");
        // Stale files from an earlier run are removed first; otherwise the parsing below could
        // pass on old output even if Main wrote nothing.
        for (String name : new String[]{"SampleInteractor", "SamplePresenter", "impl/SampleInteractorImpl", "impl/SamplePresenterImpl"})
            Files.deleteIfExists(root.resolve(GENERATED + name + ".java"));

        Main.main(new String[0]);

        final JavaInterfaceSource interactor = parseInterface(root, GENERATED + "SampleInteractor.java");
        assertEquals(List.of("at.priterio.interactors.base.Interactor"), interactor.getInterfaces());
        // getNestedType returns a general type, hence the cast; getMethod with String.class
        // matches only a one-parameter String method and returns null when absent.
        assertNotNull(((JavaInterfaceSource) interactor.getNestedType("Callback")).getMethod("onMessagesRetrieved", String.class));

        final JavaClassSource interactorImpl = parseClass(root, GENERATED + "impl/SampleInteractorImpl.java");
        assertEquals("at.priterio.interactors.base.AbstractInteractor", interactorImpl.getSuperType());
        assertEquals(List.of("at.priterio.generated.SampleInteractor"), interactorImpl.getInterfaces());
        final MethodSource<JavaClassSource> interactorConstructor = constructor(interactorImpl);
        // The two base-class arguments come first in the order AbstractInteractor takes them, then
        // the callback, then each property in declaration order.
        assertEquals(List.of("threadExecutor", "mainThread", "callback", "testString"), parameterNames(interactorConstructor));
        // The body is plain source text, so this checks that a null test on the String property
        // was emitted.
        assertTrue(interactorConstructor.getBody().contains("testString == null"));

        final JavaInterfaceSource presenter = parseInterface(root, GENERATED + "SamplePresenter.java");
        assertEquals(List.of("at.priterio.base.BasePresenter"), presenter.getInterfaces());
        assertEquals(List.of("at.priterio.base.BaseView"), ((JavaInterfaceSource) presenter.getNestedType("View")).getInterfaces());
        assertNotNull(presenter.getMethod("testMethod", String.class));

        final JavaClassSource presenterImpl = parseClass(root, GENERATED + "impl/SamplePresenterImpl.java");
        assertEquals("at.priterio.base.AbstractPresenter", presenterImpl.getSuperType());
        // The presenter impl implements its own interface first and then its interactor's
        // Callback, the order the list comparison demands.
        assertEquals(List.of("at.priterio.generated.SamplePresenter", "at.priterio.generated.SampleInteractor.Callback"), presenterImpl.getInterfaces());
        assertEquals(List.of("executor", "mainThread", "view", "testString"), parameterNames(constructor(presenterImpl)));

        // Compiling these sources together proves that the interactor interface, its impl and the
        // presenter interface resolve against each other and the base types.
        assertCompiles(root.resolve(GENERATED + "SampleInteractor.java"), root.resolve(GENERATED + "impl/SampleInteractorImpl.java"),
                root.resolve(GENERATED + "SamplePresenter.java"));
    }

    @Test
    void twoRootsSplitPresenterAndInteractorFiles() {
        final Path app = temp.resolve("app");
        final Path domain = temp.resolve("domain");
        // With three arguments, the second root receives the presenter files and the third the
        // interactor files, as the loops below assert.
        final InteractorGenerator generator = new InteractorGenerator("at.priterio", app.toString(), domain.toString());
        generator.addPresenter(new Presenter("two.RootsPresenter",
                new Interactor("two.RootsInteractor", null, new Method("onDone", void.class)), List.of()));
        generator.generateAll();

        // Each presenter file must exist under the app root and must not be duplicated under the
        // domain root; the next loop checks the reverse for interactor files.
        for (String name : new String[]{"two/RootsPresenter", "two/impl/RootsPresenterImpl"}) {
            assertTrue(Files.exists(app.resolve("at/priterio/" + name + ".java")));
            assertFalse(Files.exists(domain.resolve("at/priterio/" + name + ".java")));
        }
        for (String name : new String[]{"two/RootsInteractor", "two/impl/RootsInteractorImpl"}) {
            assertTrue(Files.exists(domain.resolve("at/priterio/" + name + ".java")));
            assertFalse(Files.exists(app.resolve("at/priterio/" + name + ".java")));
        }
    }

    @Test
    void presenterForAnExistingInteractorImplementsItsCallback() throws IOException {
        // The interactor is given only by name, so its Callback must come from the compiled
        // ExistingInteractor in the test sources.
        final InteractorGenerator generator = new InteractorGenerator("at.priterio", temp.toString());
        generator.addPresenter(existingInteractorPresenter());
        generator.generateAll();

        final JavaClassSource impl = parseClass(temp, "at/priterio/existing/impl/UserPresenterImpl.java");
        assertEquals(List.of("at.priterio.existing.UserPresenter", "at.priterio.existing.ExistingInteractor.Callback"), impl.getInterfaces());
        // The Long property becomes a fourth constructor parameter and also a field of the impl.
        assertEquals(List.of("executor", "mainThread", "view", "userId"), parameterNames(constructor(impl)));
        assertNotNull(impl.getField("userId"));
        final JavaInterfaceSource view = (JavaInterfaceSource) parseInterface(temp, "at/priterio/existing/UserPresenter.java").getNestedType("View");
        assertNotNull(view.getMethod("onUserLoaded", String.class));
    }

    /**
     * Two presenters added in one call must not share or swap callbacks: each impl must list only
     * its own interactor's Callback.
     */
    @Test
    void addAllPresentersKeepsEachCallbackToItsOwnPresenter() throws IOException {
        final InteractorGenerator generator = new InteractorGenerator("at.priterio", temp.toString());
        generator.addAllPresenters(List.of(
                new Presenter("first.FirstPresenter", new Interactor("first.FirstInteractor", null), List.of()),
                existingInteractorPresenter()));
        generator.generateAll();

        assertEquals(List.of("at.priterio.first.FirstPresenter", "at.priterio.first.FirstInteractor.Callback"),
                parseClass(temp, "at/priterio/first/impl/FirstPresenterImpl.java").getInterfaces());
        assertEquals(List.of("at.priterio.existing.UserPresenter", "at.priterio.existing.ExistingInteractor.Callback"),
                parseClass(temp, "at/priterio/existing/impl/UserPresenterImpl.java").getInterfaces());
    }

    @Test
    void unknownInteractorIsLoggedAndThePresenterStillWritten() {
        // Records are collected through a handler on the root logger, which receives records from
        // every logger that propagates to it.
        final List<LogRecord> records = new ArrayList<>();
        final Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        final InteractorGenerator generator = new InteractorGenerator("at.priterio", temp.toString());
        generator.addPresenter(new Presenter("missing.LostPresenter", "missing.NoSuchInteractor", List.of(), List.of()));
        // The handler is attached only around generateAll and removed in finally, so a failure
        // cannot leave it on the root logger for later tests.
        Logger.getLogger("").addHandler(handler);
        try {
            generator.generateAll();
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }

        // Exactly one record: the unknown interactor is reported once and no other logging happens
        // during this run.
        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        // The name uses '$', the binary name of a nested class, so the lookup for
        // at.priterio.missing.NoSuchInteractor$Callback is what fails.
        assertEquals("Could not find the class 'at.priterio.missing.NoSuchInteractor$Callback'!", records.get(0).getMessage());
        // Despite the failed lookup the presenter interface and impl are still written.
        assertTrue(Files.exists(temp.resolve("at/priterio/missing/LostPresenter.java")));
        assertTrue(Files.exists(temp.resolve("at/priterio/missing/impl/LostPresenterImpl.java")));
    }

    @Test
    void constructorsNullCheckOnlyNonPrimitiveProperties() throws IOException {
        final InteractorGenerator generator = new InteractorGenerator("at.priterio", temp.toString());
        generator.addPresenter(new Presenter("counting.CountPresenter", new Interactor("counting.CountInteractor",
                List.of(new Property(int.class, "count"), new Property(String.class, "label"))), List.of()));
        generator.generateAll();

        // Both impls are checked, since each receives the interactor's properties as constructor
        // parameters.
        for (String impl : new String[]{"CountInteractorImpl", "CountPresenterImpl"}) {
            final String body = constructor(parseClass(temp, "at/priterio/counting/impl/" + impl + ".java")).getBody();
            assertTrue(body.contains("label == null"), impl);
            assertFalse(body.contains("count == null"), impl);
        }
        // Compiling proves the emitted constructor body is valid Java for the primitive parameter
        // as well.
        assertCompiles(temp.resolve("at/priterio/counting/CountInteractor.java"), temp.resolve("at/priterio/counting/impl/CountInteractorImpl.java"));
    }

    @Test
    void aFailedWriteIsThrownToTheCaller() throws IOException {
        // A regular file stands where a folder is needed, so creating directories under
        // notAFolder/src must fail.
        final Path notAFolder = Files.createFile(temp.resolve("notAFolder"));
        final InteractorGenerator generator = new InteractorGenerator("at.priterio", notAFolder.resolve("src").toString());
        generator.addPresenter(new Presenter("failing.WritePresenter", new Interactor("failing.WriteInteractor", null), List.of()));

        // The write failure must reach the caller as UncheckedIOException, unlike the logged
        // lookup failure above.
        assertThrows(UncheckedIOException.class, generator::generateAll);
    }

    //region helpers
    private static Presenter existingInteractorPresenter() {
        // Shared by two tests: a presenter over the existing interactor, with a Long userId
        // property, a load method and an onUserLoaded(String name) callback method.
        return new Presenter("existing.UserPresenter", "existing.ExistingInteractor", List.of(new Property(Long.class, "userId")),
                List.of(new Method("load", void.class)), new Method("onUserLoaded", void.class, new Property(String.class, "name")));
    }

    private static JavaInterfaceSource parseInterface(Path root, String file) throws IOException {
        return Roaster.parse(JavaInterfaceSource.class, root.resolve(file).toFile());
    }

    private static JavaClassSource parseClass(Path root, String file) throws IOException {
        return Roaster.parse(JavaClassSource.class, root.resolve(file).toFile());
    }

    private static MethodSource<JavaClassSource> constructor(JavaClassSource impl) {
        // Takes the first constructor found; a class with none fails the test through orElseThrow.
        return impl.getMethods().stream().filter(MethodSource::isConstructor).findFirst().orElseThrow();
    }

    private static List<String> parameterNames(MethodSource<JavaClassSource> method) {
        // Names are returned in declaration order, which the tests compare against.
        return method.getParameters().stream().map(ParameterSource::getName).collect(Collectors.toList());
    }

    private void assertCompiles(Path... sources) throws IOException {
        final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // Class files go to a new folder inside the test's temp directory so they do not land next
        // to the sources, and the test's own classpath makes the base types and ExistingInteractor
        // visible.
        final List<String> args = new ArrayList<>(List.of("-d", Files.createTempDirectory(temp, "classes").toString(),
                "-cp", System.getProperty("java.class.path")));
        for (Path source : sources)
            args.add(source.toString());
        // Null streams make the compiler use the standard console streams; a result of 0 means
        // compilation succeeded.
        assertEquals(0, compiler.run(null, null, null, args.toArray(new String[0])));
    }
    //endregion helpers
}
