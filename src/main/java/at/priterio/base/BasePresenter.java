package at.priterio.base;

/**
 * Base type of every generated presenter interface.
 */
public interface BasePresenter {
}
