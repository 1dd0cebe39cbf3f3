/*
 * Subclass of ServiceClient that adds nothing; it passes the custom tabs service, component name
 * and context straight to the parent constructor.
 */
package unnamed;

import android.support.customtabs.ICustomTabsService;
import android.content.ComponentName;
import android.content.Context;

public final class BoundServiceConnection extends ServiceClient {
   public BoundServiceConnection(ICustomTabsService service, ComponentName name, Context context) {
      super(service, name, context);
   }
}
