/*
 * Holds an integer minimum and maximum for subclasses that apply work to a SQLite database.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class Bounds {

    public final int minValue;
    public final int maxValue;

    public Bounds(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
    }

    public abstract void apply(SupportSQLiteDatabase database);
}
