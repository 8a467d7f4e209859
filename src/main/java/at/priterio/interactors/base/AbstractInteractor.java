package at.priterio.interactors.base;

import at.priterio.executor.Executor;
import at.priterio.executor.MainThread;

/**
 * Super class of every generated interactor impl, which calls super(threadExecutor, mainThread).
 */
public abstract class AbstractInteractor {
    protected final Executor threadExecutor;
    protected final MainThread mainThread;

    public AbstractInteractor(Executor threadExecutor, MainThread mainThread) {
        this.threadExecutor = threadExecutor;
        this.mainThread = mainThread;
    }
}
