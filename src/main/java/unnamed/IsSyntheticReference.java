/*
 * Exposes Member.isSynthetic() as a Kotlin function-reference object. invoke casts its argument to
 * a java.lang.reflect.Member and returns the boxed answer, while getName, getOwner and
 * getSignature describe the referenced method to Kotlin reflection.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import java.lang.reflect.Member;

public final class IsSyntheticReference extends FunctionReference implements Function1 {
    /**
     * Shared instance; the 1 given to FunctionReference is its arity, matching the single Member
     * argument that invoke takes.
     */
    public static final IsSyntheticReference INSTANCE = new IsSyntheticReference(1);

    public IsSyntheticReference(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-Member argument fails here with ClassCastException; a null passes the cast and is
        // then rejected by checkNotNullParameter.
        Member member = (Member) obj;
        Intrinsics.checkNotNullParameter(member, "p0");
        return Boolean.valueOf(member.isSynthetic());
    }

    @Override
    public final String getName() {
        return "isSynthetic";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Member.class);
    }

    @Override
    public final String getSignature() {
        // JVM method descriptor for a method with no parameters that returns boolean (Z).
        return "isSynthetic()Z";
    }
}
