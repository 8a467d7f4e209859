package at.priterio.base;

import at.priterio.executor.Executor;
import at.priterio.executor.MainThread;

/**
 * Super class of every generated presenter impl, which calls super(executor, mainThread).
 */
public abstract class AbstractPresenter {
    protected final Executor executor;
    protected final MainThread mainThread;

    public AbstractPresenter(Executor executor, MainThread mainThread) {
        this.executor = executor;
        this.mainThread = mainThread;
    }
}
