/*
 * Holds one shared DataBinderMapperImpl, created when the class is first initialized.
 */
package unnamed;

import androidx.databinding.DataBinderMapperImpl;

public abstract class DataBinderHolder {
   public static final DataBinderMapperImpl mapper = new DataBinderMapperImpl();
}
