package at.priterio.existing;

import at.priterio.interactors.base.Interactor;

/**
 * Plays a user's interactor that already exists as a compiled class.
 */
public interface ExistingInteractor extends Interactor {
    interface Callback {
        void onUserLoaded(String name);
    }
}
