/*
 * A menu that carries one MenuModelCallback, set and read through its public field.
 */
package menu;

public class MenuModel {
    public MenuModelCallback callback;
}
