// Stand-in for RecMicToMp3 (microphone to MP3 through the native LAME library), a device part
// that cannot run here: start() writes one silent MPEG-1 Layer III frame to the file.
package com.velrono.garage.android.mp3recvoice;

import java.io.FileOutputStream;
import java.io.IOException;

import android.util.Log;

public class RecMicToMp3 {
	/** 128 kbit/s, 44.1 kHz frame: 417 bytes, header first. */
	private static final int FRAME_LENGTH = 417;
	private final String filePath;

	public RecMicToMp3(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Returns once the file is written, while the real recorder keeps recording from the
	 * microphone until stop().
	 */
	public void start() {
		byte[] frame = new byte[FRAME_LENGTH];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			try {
				out.write(frame);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("RecMicToMp3", e.toString());
		}
	}

	/** The file is complete once start() returns. */
	public void stop() {
	}
}
