package at.priterio.base;

/**
 * Base type of the View nested in every generated presenter interface.
 */
public interface BaseView {
}
