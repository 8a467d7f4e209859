package at.priterio.executor;

/**
 * The main (UI) thread that results are posted to. The second parameter of every generated
 * constructor.
 */
public interface MainThread {
}
