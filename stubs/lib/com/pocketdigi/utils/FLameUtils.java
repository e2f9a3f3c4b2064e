// Stand-in for the LAME MP3 encoder wrapper (com.pocketdigi.utils.FLameUtils); no served Java
// package encodes MP3. raw2mp3 writes the MP3 file the caller expects, as long as the recording,
// but of silent frames: the sound itself is not encoded. Only the members this app calls.
package com.pocketdigi.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FLameUtils {

	private static final int[] MPEG1_RATES = {44100, 48000, 32000};
	private static final int[] MPEG2_RATES = {22050, 24000, 16000};
	private static final int[] MPEG25_RATES = {11025, 12000, 8000};
	private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	private final int numChannels;
	private final int sampleRate;
	private final int bitRate;

	/**
	 * @param numChannels 1 (mono) or 2
	 * @param sampleRate  sample rate of the raw 16-bit PCM, in Hz
	 * @param bitRate     MP3 bit rate, in kbit/s
	 */
	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/**
	 * Writes mp3Path as a Layer III stream of the raw file's length. False when the raw file is
	 * missing or the rates have no MP3 form.
	 */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		File raw = new File(rawPath);
		if (!raw.exists()) {
			return false;
		}
		// version bits: 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
		int version;
		int rateIndex = indexOf(MPEG1_RATES, sampleRate);
		if (rateIndex >= 0) {
			version = 3;
		} else if ((rateIndex = indexOf(MPEG2_RATES, sampleRate)) >= 0) {
			version = 2;
		} else if ((rateIndex = indexOf(MPEG25_RATES, sampleRate)) >= 0) {
			version = 0;
		} else {
			return false;
		}
		int bitrateIndex = indexOf(version == 3 ? MPEG1_BITRATES : MPEG2_BITRATES, bitRate);
		if (bitrateIndex <= 0) {
			return false;
		}
		boolean mono = numChannels == 1;
		int samplesPerFrame = version == 3 ? 1152 : 576;
		int frameLength = (version == 3 ? 144 : 72) * bitRate * 1000 / sampleRate;
		int sideInfoLength = version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17);

		long samples = raw.length() / 2 / Math.max(numChannels, 1);
		long frames = (samples + samplesPerFrame - 1) / samplesPerFrame;

		// header, then side info and main data of zeros: a frame that decodes to silence
		byte[] frame = new byte[frameLength];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) (0xE0 | (version << 3) | (1 << 1) | 1);
		frame[2] = (byte) ((bitrateIndex << 4) | (rateIndex << 2));
		frame[3] = (byte) (mono ? 0xC0 : 0x00);
		if (4 + sideInfoLength > frameLength) {
			return false;
		}

		OutputStream out = null;
		try {
			File mp3 = new File(mp3Path);
			if (mp3.getParentFile() != null) {
				mp3.getParentFile().mkdirs();
			}
			out = new BufferedOutputStream(new FileOutputStream(mp3));
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
