/*
 * Mutable holder for one public integer position, also readable via getPosition.
 */
package app.model;

public class PositionHolder {
    public int position;

    public PositionHolder(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
