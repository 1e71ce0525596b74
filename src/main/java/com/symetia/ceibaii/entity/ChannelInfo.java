/*
 * Mutable, serializable bean for one channel's playback and selection flags. compareTo looks at
 * the channel number alone, so sorting a list orders it by channel. Two infos with the same
 * channel compare as equal even when their other fields differ.
 */
package com.symetia.ceibaii.entity;

import java.io.Serializable;

/**
 * The state of one video channel: time is when it started playing (0 = stopped); play, checked
 * and enable are the states of its check box. Ordered by channel.
 */
public class ChannelInfo implements Serializable, Comparable<ChannelInfo> {

    /**
     * Kept fixed so instances serialized earlier can still be read back while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 3546013170846092218L;

    private int channel;

    private long time;

    private boolean play;

    private boolean checked;

    /**
     * A new instance starts enabled, not checked, not playing, with time 0.
     */
    private boolean enable = true;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public int compareTo(ChannelInfo o) {
        // Integer.compare avoids the overflow a subtraction could hit; for example, -2 minus
        // Integer.MAX_VALUE would wrap to a positive result.
        return Integer.compare(channel, o.channel);
    }
}
