/*
 * BaseListSource over the given list, whose mapper is built from the scope.
 */
package unnamed;

import java.util.List;

public final class PagedListSource extends BaseListSource {

    public final ScopeHandle scope;

    public PagedListSource(List list, ScopeHandle scope) {
        super(list, new ScopedMapper(scope, 5));
        this.scope = scope;
    }

}
