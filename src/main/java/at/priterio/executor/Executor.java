package at.priterio.executor;

/**
 * Runs interactors in the background. The first parameter of every generated constructor.
 */
public interface Executor {
}
