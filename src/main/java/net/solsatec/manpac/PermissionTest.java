/*
 * Permission steps that a page implements, ending in afterHandler once access is granted.
 */
package net.solsatec.manpac;

public interface PermissionTest {

    void requestPerms();

    void requestPermissionWithRational();

    void showDialogRequestPermsFromSettings();

    boolean hasPermissions();

    void afterHandler();
}
