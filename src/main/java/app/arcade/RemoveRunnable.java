/*
 * Removes a DismissListener's sprite from its parent as the last step of its slide-down dismissal.
 */
package app.arcade;

class RemoveRunnable implements Runnable {
    final DismissListener dismissListener;

    RemoveRunnable(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void run() {
        dismissListener.sprite.remove();
    }
}
