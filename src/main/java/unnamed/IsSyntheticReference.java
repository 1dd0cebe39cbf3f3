package unnamed;

import java.lang.reflect.Member;

/**
 * Function reference to Member.isSynthetic. getName and getSignature must keep describing what
 * invoke calls.
 */
public final class IsSyntheticReference extends FunctionReferenceBase implements SingleArgFunction {
    public static final IsSyntheticReference INSTANCE = new IsSyntheticReference(1);

    public IsSyntheticReference(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-Member argument throws ClassCastException.
        Member member = (Member) obj;
        NullChecks.checkParameter(member, "p0");
        return Boolean.valueOf(member.isSynthetic());
    }

    @Override
    public final String getName() {
        return "isSynthetic";
    }

    @Override
    public final ReferenceOwner getOwner() {
        return ReflectionFactoryHolder.factory.classOf(Member.class);
    }

    @Override
    public final String getSignature() {
        return "isSynthetic()Z";
    }
}
