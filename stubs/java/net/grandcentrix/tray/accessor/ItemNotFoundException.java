// Stand-in for Tray's ItemNotFoundException: thrown when a read key has no stored value.
package net.grandcentrix.tray.accessor;

public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
