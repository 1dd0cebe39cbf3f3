/*
 * BaseChannel adding no behaviour; it passes its configuration to the superclass.
 */
package unnamed;

public final class WrappedChannel extends BaseChannel {

    public WrappedChannel(ChannelConfig channelParams) {
        super(channelParams);
    }
}
