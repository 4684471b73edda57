/*
 * Stand-in for the VorbisDecoder that ReLoop's unpackDemo used from an old libgdx build: no registry
 * serves a class of this form. It holds just the members unpackDemo calls, hands the Ogg Vorbis decoding
 * to JOrbis (org.jcraft:jorbis) and writes what it decodes as a 16-bit PCM WAV file at the stream's
 * sample rate and channel count.
 */
package com.badlogic.gdx.audio.io;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class VorbisDecoder {
	private static final int CHUNK = 4096;

	private final InputStream input;
	private final RandomAccessFile output;
	private final SyncState oy = new SyncState();
	private final StreamState os = new StreamState();
	private final Page og = new Page();
	private final Packet op = new Packet();
	private final Info vi = new Info();
	private final Comment vc = new Comment();
	private final DspState vd = new DspState();
	private final Block vb = new Block(vd);
	private final float[][][] pcm = new float[1][][];
	private int[] pcmIndex;
	private short[] pending = new short[CHUNK];
	private int pendingLength = 0;
	private boolean endOfStream = false;
	private int dataBytes = 0;

	public VorbisDecoder(String oggFile, String wavFile) {
		try {
			input = new FileInputStream(oggFile);
			output = new RandomAccessFile(wavFile, "rw");
			output.setLength(0);
			readHeaders();
		} catch (IOException e) {
			throw new RuntimeException("Could not decode " + oggFile + ": " + e.getMessage(), e);
		}
	}

	private boolean feed() throws IOException {
		int index = oy.buffer(CHUNK);
		int bytes = input.read(oy.data, index, CHUNK);
		if (bytes <= 0) return false;
		oy.wrote(bytes);
		return true;
	}

	private void readHeaders() throws IOException {
		oy.init();
		feed();
		if (oy.pageout(og) != 1) throw new IOException("not an Ogg stream");
		os.init(og.serialno());
		vi.init();
		vc.init();
		if (os.pagein(og) < 0 || os.packetout(op) != 1 || vi.synthesis_headerin(vc, op) < 0)
			throw new IOException("not a Vorbis stream");
		int headers = 0;
		while (headers < 2) {
			int result = oy.pageout(og);
			if (result == 1) {
				os.pagein(og);
				while (headers < 2 && os.packetout(op) == 1) {
					if (vi.synthesis_headerin(vc, op) < 0) throw new IOException("bad Vorbis header");
					headers++;
				}
			} else if (!feed()) {
				throw new IOException("end of file in the Vorbis headers");
			}
		}
		vd.synthesis_init(vi);
		vb.init(vd);
		pcmIndex = new int[vi.channels];
	}

	// Decodes the next page into the pending samples; false once the stream has ended.
	private boolean decodeMore() throws IOException {
		if (endOfStream) return false;
		int result = oy.pageout(og);
		if (result == 0) {
			if (!feed()) endOfStream = true;
			return !endOfStream;
		}
		if (result < 0) return true;
		os.pagein(og);
		while ((result = os.packetout(op)) != 0) {
			if (result < 0) continue;
			if (vb.synthesis(op) == 0) vd.synthesis_blockin(vb);
			int samples;
			while ((samples = vd.synthesis_pcmout(pcm, pcmIndex)) > 0) {
				int needed = pendingLength + samples * vi.channels;
				if (needed > pending.length) {
					short[] grown = new short[Math.max(needed, pending.length * 2)];
					System.arraycopy(pending, 0, grown, 0, pendingLength);
					pending = grown;
				}
				for (int i = 0; i < samples; i++) {
					for (int ch = 0; ch < vi.channels; ch++) {
						int value = (int) (pcm[0][ch][pcmIndex[ch] + i] * 32767.0f);
						if (value > 32767) value = 32767;
						if (value < -32768) value = -32768;
						pending[pendingLength++] = (short) value;
					}
				}
				vd.synthesis_read(samples);
			}
		}
		if (og.eos() != 0) endOfStream = true;
		return true;
	}

	public void createOutputHeader() {
		try {
			output.seek(0);
			output.write(header(0));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int readSamples(short[] samples) {
		try {
			while (pendingLength < samples.length && decodeMore()) {
			}
			int count = Math.min(samples.length, pendingLength);
			System.arraycopy(pending, 0, samples, 0, count);
			System.arraycopy(pending, count, pending, 0, pendingLength - count);
			pendingLength -= count;
			byte[] bytes = new byte[count * 2];
			for (int i = 0; i < count; i++) {
				bytes[2 * i] = (byte) samples[i];
				bytes[2 * i + 1] = (byte) (samples[i] >> 8);
			}
			output.seek(44 + dataBytes);
			output.write(bytes);
			dataBytes += bytes.length;
			return count;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void closeOutputHeader() {
		try {
			output.seek(0);
			output.write(header(dataBytes));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void dispose() {
		try {
			input.close();
			output.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private byte[] header(int dataSize) {
		int channels = vi.channels;
		int blockAlign = channels * 2;
		int[] fields = { 0x46464952, 36 + dataSize, 0x45564157, 0x20746d66, 16,
				1 | (channels << 16), vi.rate, vi.rate * blockAlign, blockAlign | (16 << 16), 0x61746164, dataSize };
		byte[] out = new byte[44];
		for (int f = 0; f < fields.length; f++)
			for (int b = 0; b < 4; b++)
				out[f * 4 + b] = (byte) (fields[f] >> (8 * b));
		return out;
	}
}
