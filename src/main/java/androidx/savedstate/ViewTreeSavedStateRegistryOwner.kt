/*
 * Stores the owner, possibly null, as a tag on this view under a fixed id.
 */
package androidx.savedstate

import android.view.View

fun View.setViewTreeSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
