/*
 * Single-method callback for music playback; implementers receive no arguments.
 */
package com.mitanix.mine;

//音乐播放监听接口
public interface MusicPlayListener {
    void isPlaying();

}
