/*
 * Stand-in for the Nokia Sound API's com.nokia.mid.sound.Sound, which no registry serves.
 * The phone's tone player is a device, so this sounds nothing: play writes one line to standard
 * output naming the tone data it was given, so a run shows which clip played and when.
 */
package com.nokia.mid.sound;

public class Sound {

    /** Nokia tone sequence (ringing tone) format. */
    public static final int FORMAT_TONE = 1;

    private final byte[] data;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    public void play(int loops) {
        StringBuffer line = new StringBuffer("Sound: play x" + loops + " tone ");
        for (int i = 0; i < data.length; i++) {
            line.append(Integer.toHexString((data[i] & 0xFF) | 0x100).substring(1).toUpperCase());
        }
        System.out.println(line.toString());
    }

    public void stop() {
    }
}
