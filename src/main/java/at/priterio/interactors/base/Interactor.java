package at.priterio.interactors.base;

/**
 * Base type of every generated interactor interface.
 */
public interface Interactor {
}
