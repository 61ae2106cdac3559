/*
 * Turns RTP video (H.264) and AAC audio read from an RtspBufferedDataSource into timestamped
 * access units for a player. The constructor starts two parser threads. Each one reads one RTP
 * packet at a time, queues it and assembles NAL units from it (video: single, STAP-A and FU-A;
 * audio: AU-header sections), grouping units that share an RTP timestamp into one access unit.
 * Finished units go on the front of a per-track deque, and dequeueAccessUnit takes them from the
 * back, so delivery is first in, first out. mSeekLock keeps parsing, dequeuing and seeking from
 * overlapping, and seekTo empties every queue and resets sequence and timestamp state before
 * seeking the source.
 */
package com.zenrinex.android.media.internal;

import android.media.MediaFormat;
import android.os.Process;
import android.util.Log;

import com.zenrinex.android.media.MetaData;
import com.zenrinex.android.media.TrackInfo;
import com.zenrinex.android.media.TrackInfo.TrackType;
import com.zenrinex.android.media.internal.streaming.rtsp.RTPpacket;
import com.zenrinex.android.media.internal.streaming.rtsp.RtspURLConnection;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Extends MediaParser but reports no tracks through getTrackCount or getTrackInfo; callers pick a
 * stream by TrackType in getFormat and dequeueAccessUnit.
 */
public class RTPParser extends MediaParser {
	private static String TAG = "RTPParser";
	private byte[] buffer;
	private ByteBuffer csd0ByteBuffer;
	private RtspURLConnection mRTSPConnection;
	private RtspBufferedDataSource mRtspBufferedDataSource;
	private FileOutputStream outputStream_au;
	private FileOutputStream outputStream_pkt;
	/**
	 * Wall-clock time in microseconds (millisecond resolution) of the first result in a run of
	 * WRONG_SEQUENCE_NUMBER results, or -1 when no run is open; processRTPPacket uses it to decide
	 * when to declare loss.
	 */
	public long mFirstFailureTimeUs = -1;
	public long mAudioFirstFailureTimeUs = -1;
	public long mStartTime = 0;
	/**
	 * RTP timestamp of the NAL units waiting in mNALUnits; a unit with a different timestamp
	 * closes the current access unit.
	 */
	public long mAccessUnitRTPTime;
	/**
	 * mNextExpectedSeqNo is the sequence number the next video packet must carry. It only counts
	 * while mNextExpectedSeqNoValid is true, and once that flag is cleared it is taken from
	 * whichever packet comes next.
	 */
	public boolean mNextExpectedSeqNoValid;
	public int mNextExpectedSeqNo;
	/**
	 * Set on loss or malformed input, copied into the damaged flag of the next submitted access
	 * unit, then cleared.
	 */
	public boolean mAccessUnitDamaged;
	public long mAudioAccessUnitRTPTime;
	public boolean mAudioNextExpectedSeqNoValid;
	public int mAudioNextExpectedSeqNo;
	public boolean mAudioAccessUnitDamaged;
	/**
	 * Each track runs RTP packets into NAL units and then into access units; the access-unit
	 * queues receive new units at the front and are drained from the back.
	 */
	protected ArrayDeque<RTPpacket> mRTPPacketQueue;
	protected ArrayDeque<RTPpacket> mAudioRTPPacketQueue;
	protected ArrayDeque<AccessUnit> mAccessUnitQueue;
	protected ArrayDeque<AccessUnit> mAccessUnitAudioQueue;
	protected ArrayDeque<NALUnit> mNALUnits;
	protected ArrayDeque<NALUnit> mAudioNALUnits;
	/**
	 * Each lock guards the queue with the matching name. mSeekLock is held around a whole parse
	 * step, a dequeue and a seek, so these never run at the same time.
	 */
	protected Object mRTPPacketQueueLock = new Object();
	protected Object mAudioRTPPacketQueueLock = new Object();
	protected Object mAccessUnitQueueLock = new Object();
	protected Object mAccessUnitQueueAudioLock = new Object();
	protected Object mNALUnitsLock = new Object();
	protected Object mAudioNALUnitsLock = new Object();
	protected Object mSeekLock = new Object();
	private String filename_pkt = "/sdcard/rtsp_pkt_dump";
	private String filename_au = "/sdcard/rtsp_au_dump";
	/**
	 * volatile so both parser threads see the request from release() without other
	 * synchronization.
	 */
	volatile boolean mClosed = false;
	/**
	 * False until the track's queue first reaches its priming depth (5 for video, 7 for audio);
	 * seekTo sets both false again.
	 */
	boolean bInitAudioBuffer = false;
	boolean bInitBuffer = false;
	/**
	 * -33 means no baseline yet; the time of the first submitted access unit becomes the baseline
	 * that later times are measured from.
	 */
	long mFirstAudioTimeStamp = -33;
	long mFirstTimeStamp = -33;
	protected MediaFormat mediaFormat;
	protected MediaFormat mediaFormatAudio;
	private ParserThread mParserThread = null;
	private ParserAudioThread mParserAudioThread = null;
	/**
	 * Codec-specific data attached both to the audio MediaFormat and to the format of every audio
	 * access unit.
	 */
	private byte[] csd0 = new byte[5];
	private boolean mAudioIsGeneric = false;
	private boolean mAudioHasAUHeader = false;
	int OMX_AUDIO_AACObjectLC = 2;
	/**
	 * Widths, in bits, of the size, first-index and later index-delta fields in each audio AU
	 * header; addAudioPacket reads the headers with these widths.
	 */
	private int mAudioSizeLength;
	private int mAudioIndexLength;
	private int mAudioIndexDeltaLength;
	private int mAudioSampleRate;
	private int mAudioChannelConfig;
	private int mAudioSampleRateIndex;

	public RTPParser(DataSource source) {
		super(source);
		Log.v(TAG, "RTPParser");
		this.mAccessUnitRTPTime = 0;
		this.mNextExpectedSeqNoValid = false;
		this.mNextExpectedSeqNo = 0;
		this.mAccessUnitDamaged = false;
		Log.v(TAG, "create RTPParser from source");
		this.mediaFormat = new MediaFormat();
		this.mediaFormat.setString("mime", "video/avc");
		this.mediaFormat.setInteger("width", 1440);
		this.mediaFormat.setInteger("height", 720);
		this.mediaFormat.setInteger("sar_width", 1440);
		this.mediaFormat.setInteger("sar_height", 720);
		this.mediaFormatAudio = new MediaFormat();
		this.mediaFormatAudio.setString("mime", "audio/mp4a-latm");
		this.mediaFormatAudio.setInteger("aac-profile", this.OMX_AUDIO_AACObjectLC);
		this.mediaFormatAudio.setInteger("sample-rate", 48000);
		this.mediaFormatAudio.setInteger("channel-count", 2);
		this.mediaFormatAudio.setInteger("bitrate", 128000);
		this.csd0[0] = 17;
		this.csd0[1] = -112;
		this.csd0[2] = 0;
		this.csd0[3] = 0;
		this.csd0[4] = 0;
		this.mediaFormatAudio.setByteBuffer("csd-0", ByteBuffer.wrap(this.csd0));
		// The cast requires the source to be an RtspBufferedDataSource. It is assigned before the
		// threads start because both threads read from it at once.
		this.mRtspBufferedDataSource = ((RtspBufferedDataSource) source);
		this.mRTPPacketQueue = new ArrayDeque();
		this.mAudioRTPPacketQueue = new ArrayDeque();
		this.mAccessUnitQueue = new ArrayDeque();
		this.mAccessUnitAudioQueue = new ArrayDeque();
		this.mNALUnits = new ArrayDeque();
		this.mAudioNALUnits = new ArrayDeque();
		Log.v(TAG, "RTP Parser created");
		this.mAudioIsGeneric = true;
		this.mAudioSizeLength = 13;
		this.mAudioIndexLength = 3;
		this.mAudioIndexDeltaLength = 3;
		this.mAudioSampleRate = 48000;
		this.mAudioChannelConfig = 2;
		this.mAudioSampleRateIndex = 3;
		this.mAudioHasAUHeader = true;
		// The threads start inside the constructor, so parsing begins as soon as the object exists
		// and needs no separate start call.
		if (this.mParserThread == null) {
			this.mParserThread = new ParserThread();
			this.mParserThread.setName("ParserThread");
		}
		this.mParserThread.start();
		if (this.mParserAudioThread == null) {
			this.mParserAudioThread = new ParserAudioThread();
			this.mParserAudioThread.setName("ParserAudioThread");
		}
		this.mParserAudioThread.start();
	}

	/**
	 * Loops until mClosed is set, one RTP packet per pass. mClosed ends the loop.
	 */
	public class ParserThread extends Thread {
		public ParserThread() {

		}

		@Override
		public void run() {
			Log.v(TAG, "Video ParserThread will now start.");
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			while (!RTPParser.this.mClosed) {
				// With 15 or more undelivered video access units the thread sleeps 10 ms instead
				// of reading, so a slow consumer stops further reads.
				if (RTPParser.this.mClosed == true || RTPParser.this.mAccessUnitQueue.size() >= 15) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						Log.v(TAG, "interruptedException" + e.getMessage());
					}
				} else {
					// Because mSeekLock is held through the read and the assembly, a seekTo or
					// dequeueAccessUnit call waits for this step to finish, and the audio thread's
					// step cannot run at the same time.
					synchronized (RTPParser.this.mSeekLock) {
						parse();
					}
				}
			}
		}
	}

	public class ParserAudioThread extends Thread {
		public ParserAudioThread() {

		}

		@Override
		public void run() {
			Log.v(TAG, "Audio ParserAudioThread will now start.");
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			while (!RTPParser.this.mClosed) {
				// Audio allows 20 queued access units before pausing, against 15 for video.
				if (RTPParser.this.mClosed == true || RTPParser.this.mAccessUnitAudioQueue.size() >= 20) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						Log.v(TAG, "interruptedException" + e.getMessage());
					}
				} else {
					synchronized (RTPParser.this.mSeekLock) {
						parseAudio();
					}
				}
			}
		}
	}

	/**
	 * Reads one video packet and assembles what it can. A read IOException is swallowed so the
	 * thread loop keeps going, and the result is always false.
	 */
	public boolean parse() {
		try {
			parseRTP(this.mRtspBufferedDataSource.read());
		} catch (IOException e) {
		}
		return false;
	}

	public int getTrackCount() {
		Log.v(TAG, "getTrackCount");
		return 0;
	}

	public MetaData getTrackMetaData(int index) {
		Log.v(TAG, "getTrackMediaData");
		return null;
	}

	/**
	 * Returns a fresh AccessUnit with status -3 when nothing can be delivered, and otherwise the
	 * oldest queued unit, given status -1 when its time lies within 0.5 s of a known positive
	 * duration. Any type other than VIDEO is served from the audio queue.
	 */
	public AccessUnit dequeueAccessUnit(TrackInfo.TrackType index) {
		synchronized (this.mSeekLock) {
			AccessUnit au = new AccessUnit();
			if (index == TrackType.VIDEO) {
				synchronized (this.mAccessUnitQueueLock) {
					// wait until a few units are buffered before handing out the first one
					if (!this.bInitBuffer) {
						if (this.mAccessUnitQueue.size() < 5) {
							au.status = -3;
							return au;
						}
						// Once the first unit is handed out the flag stays set, so later calls
						// deliver as soon as one unit is queued; seekTo starts priming again.
						this.bInitBuffer = true;
					}
					if (this.mAccessUnitQueue.isEmpty()) {
						au.status = -3;
						return au;
					}
					try {
						// removeLast takes the oldest unit because submitAccessUnit inserts with
						// addFirst.
						au = this.mAccessUnitQueue.removeLast();
						// Example: with a 60,000,000 us duration, a unit at 59,600,000 us gets
						// status -1, while one at 59,400,000 us keeps its default status.
						if (getDurationUs() > 0 && au.timeUs > getDurationUs() - 500000) {
							au.status = -1;
						}
						return au;
					} catch (NoSuchElementException e) {
						au.status = -3;
						return au;
					}
				}
			}
			synchronized (this.mAccessUnitQueueAudioLock) {
				if (!this.bInitAudioBuffer) {
					// Audio waits for 7 queued units before its first delivery.
					if (this.mAccessUnitAudioQueue.size() < 7) {
						au.status = -3;
						return au;
					}
					this.bInitAudioBuffer = true;
				}
				if (this.mAccessUnitAudioQueue.isEmpty()) {
					au.status = -3;
					return au;
				}
				try {
					au = this.mAccessUnitAudioQueue.removeLast();
					if (getDurationUs() > 0 && au.timeUs > getDurationUs() - 500000) {
						au.status = -1;
					}
					return au;
				} catch (NoSuchElementException e2) {
					au.status = -3;
					return au;
				}
			}
		}
	}

	/**
	 * Zero when there is no source; dequeueAccessUnit then skips its end-of-stream check.
	 */
	public long getDurationUs() {
		if (this.mRtspBufferedDataSource != null) {
			return this.mRtspBufferedDataSource.getDurationUs();
		}
		return 0;
	}

	public MediaFormat getFormat(TrackInfo.TrackType index) {
		Log.v(TAG, "getFormat " + index);
		if (index == TrackType.VIDEO) {
			return this.mediaFormat;
		}
		// The audio format is offered only when the source has an audio stream object.
		if (index == TrackType.AUDIO && this.mRtspBufferedDataSource.mBisAudio != null) {
			return this.mediaFormatAudio;
		}
		return null;
	}

	public TrackInfo[] getTrackInfo() {
		Log.v(TAG, "getTrackInfo");
		return new TrackInfo[0];
	}

	/**
	 * Resets sequence tracking, timestamp baselines and priming under mSeekLock, so neither parser
	 * thread is mid-step, then empties all six queues and seeks the source. The first access unit
	 * after the seek becomes its own baseline and gets mStartTime added, so it starts at timeUs.
	 */
	public void seekTo(long timeUs) {
		Log.v(TAG, "seekTo:" + timeUs);
		try {
			synchronized (this.mSeekLock) {
				this.mStartTime = timeUs;
				this.bInitBuffer = false;
				this.bInitAudioBuffer = false;
				this.mFirstTimeStamp = -33;
				this.mFirstAudioTimeStamp = -33;
				this.mNextExpectedSeqNoValid = false;
				this.mAudioNextExpectedSeqNoValid = false;
				synchronized (this.mAccessUnitQueueAudioLock) {
					this.mAccessUnitAudioQueue.clear();
				}
				synchronized (this.mAccessUnitQueueLock) {
					this.mAccessUnitQueue.clear();
				}
				synchronized (this.mAudioNALUnitsLock) {
					this.mAudioNALUnits.clear();
				}
				synchronized (this.mNALUnitsLock) {
					this.mNALUnits.clear();
				}
				synchronized (this.mRTPPacketQueueLock) {
					this.mRTPPacketQueue.clear();
				}
				synchronized (this.mAudioRTPPacketQueueLock) {
					this.mAudioRTPPacketQueue.clear();
				}
				// An IOException from the source seek is only logged; the cleared state stays in
				// place.
				this.mDataSource.seek(timeUs);
			}
		} catch (IOException e) {
			Log.v(TAG, " seekTo throw " + e.toString());
		}
	}

	public TrackType selectTrack(boolean on, int index) {
		Log.v(TAG, "selectTrack:" + on + " " + index);
		return null;
	}

	/**
	 * Video is always index 0, and every other type reports -1 even though audio can be dequeued.
	 */
	public int getSelectedTrackIndex(TrackInfo.TrackType index) {
		Log.v(TAG, "getSelectedTrackIndex:" + index);
		if (index == TrackType.VIDEO) {
			return 0;
		}
		return -1;
	}

	public boolean canParse() {
		Log.v(TAG, "canParse");
		return true;
	}

	/**
	 * Uses the same priming rule as dequeueAccessUnit: before priming it is true only at 5 (video)
	 * or 7 (audio) queued units, and after priming it is true whenever the queue is non-empty.
	 */
	public boolean hasDataAvailable(TrackInfo.TrackType index) throws IOException {
		int i = 0;
		Log.v(TAG, "hasDataAvailable:" + index);
		if (index == TrackType.VIDEO) {
			if (!this.bInitBuffer) {
				if (this.mAccessUnitQueue.size() >= 5) {
					i = 1;
				}
				return i != 0;
			} else if (this.mAccessUnitQueue.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} else if (index == TrackType.AUDIO) {
			if (!this.bInitAudioBuffer) {
				if (this.mAccessUnitAudioQueue.size() >= 7) {
					i = 1;
				}
				return i != 0;
			} else if (this.mAccessUnitAudioQueue.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Null or invalid packets are dropped before queuing, and each valid packet triggers exactly
	 * one assembly attempt.
	 */
	private boolean parseRTP(RTPpacket packet) {
		if (packet == null || !packet.isValid()) {
			return false;
		}
		this.mRTPPacketQueue.addLast(packet);
		return processRTPPacket();
	}

	/**
	 * Loss is declared only when wrong sequence numbers persist. The first failure opens a timer,
	 * and a later failure more than 200 microseconds after it calls packetLost. Because the clock
	 * is milliseconds times 1000, any failure in a later millisecond qualifies: failures at
	 * 5,000,000 and 5,001,000 us differ by 1000, which is more than 200. Any other result closes
	 * the timer.
	 */
	private boolean processRTPPacket() {
		if (assembleMore() == AssemblyStatus.WRONG_SEQUENCE_NUMBER) {
			if (this.mFirstFailureTimeUs >= 0) {
				if ((System.currentTimeMillis() * 1000) - this.mFirstFailureTimeUs > 200) {
					this.mFirstFailureTimeUs = -1;
					Log.v(TAG, "processRTPPacket->packetlost");
					packetLost();
				}
			} else {
				this.mFirstFailureTimeUs = System.currentTimeMillis() * 1000;
			}
		} else {
			this.mFirstFailureTimeUs = -1;
			AssemblyStatus assemblyStatus = AssemblyStatus.NOT_ENOUGH_DATA;
		}
		return false;
	}

	/**
	 * Takes the packet at the head of the queue and turns it into zero or more NAL units, moving
	 * mNextExpectedSeqNo past every packet it consumes. A NOT_ENOUGH_DATA result from fragment
	 * assembly leaves the packets queued so a later call can retry with more of them.
	 */
	AssemblyStatus addNALUnit() {
		RTPpacket currt_packet;
		if (this.mRTPPacketQueue.isEmpty()) {
			Log.v(TAG, "addNALUnit return NOT_ENOUGH_DATA 1");
			return AssemblyStatus.NOT_ENOUGH_DATA;
		}
		if (this.mNextExpectedSeqNoValid) {
			// drop packets older than the expected one, unless the sequence number wrapped around
			Iterator<RTPpacket> it = this.mRTPPacketQueue.iterator();
			while (it.hasNext()) {
				currt_packet = it.next();
				if (currt_packet.getsequencenumber() >= this.mNextExpectedSeqNo) {
					break;
				} else if (this.mNextExpectedSeqNo - currt_packet.getsequencenumber() > 30000) {
					break;
				} else {
					Log.v(TAG, "Video addNalUnit remove unexpeced pkt" + currt_packet.getsequencenumber());
					it.remove();
				}
			}
			if (this.mRTPPacketQueue.isEmpty()) {
				Log.v(TAG, "addNALUnit return NOT_ENOUGH_DATA 2");
				return AssemblyStatus.NOT_ENOUGH_DATA;
			}
		}
		RTPpacket packet = this.mRTPPacketQueue.getFirst();
		// mNextExpectedSeqNo is incremented without wrapping, so after 65535 it becomes 65536. A
		// packet numbered 0 then gives 65536 > 30000, and tracking restarts from that packet.
		if (this.mNextExpectedSeqNo - packet.getsequencenumber() > 30000) {
			this.mNextExpectedSeqNoValid = false;
		}
		if (!this.mNextExpectedSeqNoValid) {
			this.mNextExpectedSeqNoValid = true;
			this.mNextExpectedSeqNo = packet.getsequencenumber();
			Log.v(TAG, "Video addNALUnit expNo set:" + packet.getsequencenumber());
		} else if (packet.getsequencenumber() != this.mNextExpectedSeqNo) {
			Log.v(TAG, "Video Not the sequence number I expected cur:" + packet.getsequencenumber() + " exp:" + this.mNextExpectedSeqNo);
			Log.v(TAG, "Video addNALUnit return WRONG_SEQ_NO");
			this.mRTPPacketQueue.clear();
			this.mRTPPacketQueue.addLast(packet);
			if (!this.mNALUnits.isEmpty()) {
				packetLost();
			}
			return AssemblyStatus.WRONG_SEQUENCE_NUMBER;
		}
		byte[] buffer = packet.getpayloadOrig();
		// The top bit of the first payload byte must be zero; otherwise the packet is dropped as
		// corrupt.
		if (packet.getpayload_length() >= 1 && (buffer[0] & 128) == 0) {
			// 1..23: single NAL unit, 24: STAP-A, 28: FU-A
			int unitType = buffer[0] & 31;
			if (unitType >= 1 && unitType <= 23) {
				// The whole RTP payload, NAL header included, becomes one NAL unit.
				NALUnit nal = new NALUnit(packet.payload, packet.payload_size);
				nal.TimeStamp = packet.gettimestamp();
				addSingleNALUnit(nal);
				this.mRTPPacketQueue.removeFirst();
				this.mNextExpectedSeqNo++;
				return AssemblyStatus.OK;
			} else if (unitType == 28) {
				return addFragmentedNALUnit();
			} else {
				if (unitType == 24) {
					boolean success = addSingleTimeAggregationPacket(packet);
					this.mRTPPacketQueue.removeFirst();
					this.mNextExpectedSeqNo++;
					if (success) {
						return AssemblyStatus.OK;
					}
					return AssemblyStatus.MALFORMED_PACKET;
				} else if (unitType == 0) {
					this.mRTPPacketQueue.removeFirst();
					this.mNextExpectedSeqNo++;
					return AssemblyStatus.OK;
				} else {
					this.mRTPPacketQueue.removeFirst();
					this.mNextExpectedSeqNo++;
					return AssemblyStatus.MALFORMED_PACKET;
				}
			}
		} else {
			Log.v(TAG, "Video Ignoring corrupt buffer. remove pkt:" + packet.getsequencenumber());
			this.mRTPPacketQueue.removeFirst();
			this.mNextExpectedSeqNo++;
			Log.v(TAG, "Video addNALUnit return MALFORMED_PKT");
			return AssemblyStatus.MALFORMED_PACKET;
		}
	}

	/**
	 * An access unit is closed only when a unit with a different timestamp arrives, so the last
	 * frame's unit stays pending until the next frame's first packet is assembled.
	 */
	void addSingleNALUnit(NALUnit nal) {
		// a new RTP timestamp starts a new access unit
		if (!(this.mNALUnits.isEmpty() || nal.gettimestamp() == this.mAccessUnitRTPTime)) {
			submitAccessUnit();
		}
		this.mAccessUnitRTPTime = nal.gettimestamp();
		this.mNALUnits.addLast(nal);
	}

	/**
	 * Splits an aggregation packet by skipping its 1-byte header and then reading size-prefixed
	 * units. Example: a 12-byte payload holding sizes 3 and 4 yields a 3-byte and a 4-byte NAL
	 * unit, using 1 + 5 + 6 bytes exactly. Units emitted before a size overruns the payload stay
	 * in mNALUnits when false is returned.
	 */
	boolean addSingleTimeAggregationPacket(RTPpacket packet) {
		byte[] buffer = packet.getpayloadOrig();
		int payloadSize = packet.getpayload_length();
		if (payloadSize < 3) {
			Log.v(TAG, "Discarding too small STAP-A packet.");
			return false;
		}
		int offset = 0 + 1;
		int payloadSize2 = payloadSize - 1;
		while (payloadSize2 >= 2) {
			// each aggregated NAL unit is prefixed by a 16-bit big-endian size
			int nalSize = ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
			if (payloadSize2 < nalSize + 2) {
				Log.v(TAG, "Discarding malformed STAP-A packet.");
				return false;
			}
			NALUnit nal = new NALUnit(nalSize);
			System.arraycopy(buffer, offset + 2, nal.payload, 0, nalSize);
			nal.TimeStamp = packet.TimeStamp;
			addSingleNALUnit(nal);
			payloadSize2 -= nalSize + 2;
			offset += nalSize + 2;
		}
		// A leftover byte, too small for a size field, is logged, but the packet still counts as
		// valid.
		if (payloadSize2 != 0) {
			Log.v(TAG, "Unexpected padding at end of STAP-A packet.");
		}
		return true;
	}

	/**
	 * Works on the fragment at the head of the queue. It succeeds only when the packets queued
	 * after it are consecutive fragments of the same unit, ending with one that has the end bit.
	 * While the end fragment has not arrived it returns NOT_ENOUGH_DATA and leaves them queued.
	 */
	AssemblyStatus addFragmentedNALUnit() {
		RTPpacket packet = this.mRTPPacketQueue.getFirst();
		int size = packet.getpayload_length();
		if (size < 2) {
			Log.v(TAG, "Ignoring malformed FU, remove pkt n: " + packet.getsequencenumber() + " s:" + size
					+ " return MALFORMED_PKT return MALFORMED_PKT");
			this.mRTPPacketQueue.removeFirst();
			this.mNextExpectedSeqNo++;
			return AssemblyStatus.MALFORMED_PACKET;
		}
		byte[] buffer = packet.getpayloadOrig();
		int fuIndicator = buffer[0];
		int fuHeader = buffer[1];
		boolean startBit = (fuHeader & 128) != 0;
		if (startBit) {
			int nalType = fuHeader & 31;
			// nalRef is the 2-bit reference field of the FU indicator, later placed in bits 5 and
			// 6 of the rebuilt header.
			int nalRef = (fuIndicator >> 5) & 3;
			boolean endBit = (fuHeader & 64) != 0;
			size -= 2;
			int totalSize = size;
			Iterator<RTPpacket> it2 = this.mRTPPacketQueue.iterator();
			it2.next();
			int index = packet.getsequencenumber() + 1;
			boolean complete = false;
			if (endBit) {
				Log.v(TAG, "Grrr. This isn't fragmented at all.");
				complete = true;
			}
			int i;
			// collect the following fragments until one carries the end bit
			while (!complete && it2.hasNext()) {
				RTPpacket fragment = it2.next();
				size = fragment.getpayload_length();
				buffer = fragment.getpayloadOrig();
				boolean emptyPacket = false;
				// A gap in the run marks the access unit damaged when units are pending, and sends
				// the run into the malformed path below.
				if (fragment.getsequencenumber() != index) {
					Log.v(TAG, "Video sequence not complete, expected seqNo " + index + ", got " + fragment.getsequencenumber());
					Log.v(TAG, "Video addFragmentedNALUnit->set pktlost = true");
					emptyPacket = true;
					if (!this.mNALUnits.isEmpty()) {
						this.mAccessUnitDamaged = true;
					}
				}
				// Each later fragment must repeat the indicator byte and the type and must not
				// carry a start bit. On failure the bad fragment is kept as the new head and
				// sequence tracking restarts from it.
				if (size < 2 || emptyPacket || buffer[0] != fuIndicator || (buffer[1] & 31) != nalType
						|| (buffer[1] & 128) != 0) {
					Log.v(TAG, "Video Ignoring malformed FU buffer. remove all pkt in queue");
					this.mRTPPacketQueue.clear();
					Log.v(TAG, "addFragmentedNALUnit add back pkt:" + fragment.getsequencenumber());
					this.mRTPPacketQueue.addLast(fragment);
					this.mNextExpectedSeqNoValid = false;
					Log.v(TAG, "Video addFragmentedNALUnit->return MALFORMED_PKT");
					return AssemblyStatus.MALFORMED_PACKET;
				}
				size -= 2;
				totalSize += size;
				endBit = (buffer[1] & 64) != 0;
				if (endBit) {
					complete = true;
				}
				index++;
			}
			if (!complete) {
				return AssemblyStatus.NOT_ENOUGH_DATA;
			}
			this.mNextExpectedSeqNo = index;
			// Example: a start fragment of 1002 payload bytes and an end fragment of 502 give
			// totalSize 1000 + 500 = 1500, so the rebuilt unit is 1501 bytes with its 1-byte
			// header first.
			NALUnit nal = new NALUnit(totalSize + 1);
			nal.TimeStamp = packet.TimeStamp;
			// rebuild the NAL header from the FU indicator and FU header
			nal.payload[0] = (byte) ((nalRef << 5) | nalType);
			i = 0 + 1;
			// Copies the data after each packet's 2-byte FU header, in queue order, and removes
			// the packet, emptying the queue walked above.
			Iterator<RTPpacket> it3 = this.mRTPPacketQueue.iterator();
			while (it3.hasNext()) {
				packet = it3.next();
				System.arraycopy(packet.payload, 2, nal.payload, i, packet.getpayload_length() - 2);
				i += packet.getpayload_length() - 2;
				it3.remove();
			}
			nal.payload_size = totalSize + 1;
			addSingleNALUnit(nal);
			return AssemblyStatus.OK;
		}
		Log.v(TAG, "Start bit not set on first buffer, remove pkt n:" + packet.getsequencenumber() + " s:0"
				+ packet.getpayload_length() + " return MALFORMED_PKT");
		this.mRTPPacketQueue.removeFirst();
		this.mNextExpectedSeqNo++;
		return AssemblyStatus.MALFORMED_PACKET;
	}


	/**
	 * Packs all pending NAL units into one buffer with each unit preceded by a 4-byte 00 00 00 01
	 * start code, so the buffer size is the sum of the unit lengths plus 4 per unit. It must only
	 * run with at least one pending unit, since getLast and getFirst throw on an empty deque.
	 */
	void submitAccessUnit() {
		int totalSize = 0;
		Iterator it = this.mNALUnits.iterator();
		while (it.hasNext()) {
			totalSize += ((NALUnit) it.next()).getlength() + 4;
		}
		AccessUnit accessUnit = new AccessUnit(0);
		NALUnit lastNal = this.mNALUnits.getLast();
		// Sync status comes from the type of the last unit only.
		int nalType = lastNal.payload[0];
		// type 5 is an IDR slice
		if ((nalType & 31) == 5) {
			accessUnit.isSyncSample = true;
		}
		accessUnit.data = new byte[totalSize];
		accessUnit.size = totalSize;
		it = this.mNALUnits.iterator();
		int i = 0;
		byte[] startCode = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 1};
		while (it.hasNext()) {
			NALUnit nal = (NALUnit) it.next();
			System.arraycopy(startCode, 0, accessUnit.data, i, 4);
			i += 4;
			System.arraycopy(nal.payload, 0, accessUnit.data, i, nal.getlength());
			i += nal.getlength();
		}
		// 90 kHz RTP clock to microseconds
		accessUnit.timeUs = (this.mNALUnits.getFirst().gettimestamp() * 100) / 9;
		// Example: a first RTP time of 900000 gives 10,000,000 us and becomes the baseline. A
		// later 990000 gives 11,000,000 - 10,000,000 = 1,000,000 us, or 6,000,000 us after a seek
		// to 5,000,000.
		if (this.mFirstTimeStamp == -33) {
			this.mFirstTimeStamp = accessUnit.timeUs;
		}
		accessUnit.timeUs -= this.mFirstTimeStamp;
		if (this.mStartTime > 0) {
			accessUnit.timeUs += this.mStartTime;
		}
		if (this.mAccessUnitDamaged) {
			accessUnit.damaged = true;
		}
		this.mNALUnits.clear();
		// Only the insert takes mAccessUnitQueueLock, the lock dequeueAccessUnit uses.
		synchronized (this.mAccessUnitQueueLock) {
			this.mAccessUnitQueue.addFirst(accessUnit);
		}
		this.mAccessUnitDamaged = false;
	}

	/**
	 * A malformed packet counts as damage only when no NAL units are pending.
	 */
	AssemblyStatus assembleMore() {
		AssemblyStatus err = addNALUnit();
		if (err == AssemblyStatus.MALFORMED_PACKET && this.mNALUnits.isEmpty()) {
			Log.v(TAG, "Video assemblerMore set mAccessUnitDamaged = true");
			this.mAccessUnitDamaged = true;
		}
		return err;
	}

	/**
	 * Clearing the valid flag makes the next addNALUnit call adopt the head packet's number, which
	 * ends the wrong-sequence loop.
	 */
	void packetLost() {
		Log.v(TAG, "Video packetLost expected:" + this.mNextExpectedSeqNo + " set mAccessUnitDamaged = true mExpNoValid = false");
		this.mNextExpectedSeqNoValid = false;
		this.mAccessUnitDamaged = true;
	}

	void onByeReceived() {
	}

	/**
	 * mClosed makes the parser loops end. Each join waits at most 5 ms.
	 */
	public void release() {
		Log.v(TAG, "rtpparser release()");
		// The flag is set before each join so both loops see it. release returns after at most
		// about 10 ms of joining, whether or not the threads have finished.
		if (this.mParserThread != null) {
			this.mClosed = true;
			try {
				Log.v(TAG, "rtpparser join before 5");
				this.mParserThread.join(5);
				Log.v(TAG, "rtpparser join after 5");
			} catch (InterruptedException e) {
			}
		}
		if (this.mParserAudioThread != null) {
			this.mClosed = true;
			try {
				Log.v(TAG, "rtpparser audio join before 5");
				this.mParserAudioThread.join(5);
				Log.v(TAG, "rtpparser audio join after 5");
			} catch (InterruptedException e2) {
			}
		}
		super.release();
	}

	/**
	 * Audio counterpart of parse: one packet per call, read errors swallowed, result always false.
	 */
	public boolean parseAudio() {
		try {
			parseRTPAudio(this.mRtspBufferedDataSource.readAudio());
		} catch (IOException e) {
		}
		return false;
	}

	private boolean parseRTPAudio(RTPpacket packet) {
		if (packet == null || !packet.isValid()) {
			return false;
		}
		this.mAudioRTPPacketQueue.addLast(packet);
		return processAudioRTPPacket();
	}

	/**
	 * Applies the same timed loss rule as processRTPPacket, with its own timer.
	 */
	private boolean processAudioRTPPacket() {
		if (assembleAudioMore() == AssemblyStatus.WRONG_SEQUENCE_NUMBER) {
			if (this.mAudioFirstFailureTimeUs >= 0) {
				if ((System.currentTimeMillis() * 1000) - this.mAudioFirstFailureTimeUs > 200) {
					this.mAudioFirstFailureTimeUs = -1;
					Log.v(TAG, "processAudioRTPPacket->packetlost");
					packetAudioLost();
				}
			} else {
				this.mAudioFirstFailureTimeUs = System.currentTimeMillis() * 1000;
			}
		} else {
			this.mAudioFirstFailureTimeUs = -1;
			AssemblyStatus assemblyStatus = AssemblyStatus.NOT_ENOUGH_DATA;
		}
		return false;
	}

	/**
	 * Parses one AAC packet with an AU-header section: a 16-bit bit count, the packed headers
	 * padded to whole bytes, then the frames back to back. Each frame becomes one NAL unit.
	 */
	AssemblyStatus addAudioPacket() {
		RTPpacket currt_packet;
		if (this.mAudioRTPPacketQueue.isEmpty()) {
			Log.v(TAG, "addAudioPacket return NOT_ENOUGH_DATA 1");
			return AssemblyStatus.NOT_ENOUGH_DATA;
		}
		if (this.mAudioNextExpectedSeqNoValid) {
			Iterator<RTPpacket> it = this.mAudioRTPPacketQueue.iterator();
			while (it.hasNext()) {
				currt_packet = it.next();
				if (currt_packet.getsequencenumber() >= this.mAudioNextExpectedSeqNo) {
					break;
				} else if (this.mAudioNextExpectedSeqNo - currt_packet.getsequencenumber() > 30000) {
					break;
				} else {
					Log.v(TAG, "addAudioPacket remove unexpeced pkt" + currt_packet.getsequencenumber());
					it.remove();
				}
			}
			if (this.mAudioRTPPacketQueue.isEmpty()) {
				Log.v(TAG, "addAudioPacket return NOT_ENOUGH_DATA 2");
				return AssemblyStatus.NOT_ENOUGH_DATA;
			}
		}
		RTPpacket packet = this.mAudioRTPPacketQueue.getFirst();
		if (this.mAudioNextExpectedSeqNo - packet.getsequencenumber() > 30000) {
			this.mAudioNextExpectedSeqNoValid = false;
		}
		if (!this.mAudioNextExpectedSeqNoValid) {
			this.mAudioNextExpectedSeqNoValid = true;
			this.mAudioNextExpectedSeqNo = packet.getsequencenumber();
			Log.v(TAG, "addAudioPacket expNo set:" + packet.getsequencenumber());
		} else if (packet.getsequencenumber() != this.mAudioNextExpectedSeqNo) {
			Log.v(TAG, "(Audio)Not the sequence number I expected cur:" + packet.getsequencenumber() + " exp:" + this.mAudioNextExpectedSeqNo);
			Log.v(TAG, "addAudioPacket return WRONG_SEQ_NO");
			if (!this.mAudioNALUnits.isEmpty()) {
				packetAudioLost();
			}
			this.mAudioNextExpectedSeqNo = packet.getsequencenumber();
			return AssemblyStatus.WRONG_SEQUENCE_NUMBER;
		}
		int timestamp = packet.gettimestamp();
		// A new RTP timestamp first closes the previous audio access unit, before this packet's
		// frames are added.
		if (this.mAudioNALUnits.size() > 0 && timestamp != this.mAudioAccessUnitRTPTime) {
			submitAudioAccessUnit();
		}
		this.mAudioAccessUnitRTPTime = (long) timestamp;
		if (packet.getpayload_length() < 2) {
			this.mAudioRTPPacketQueue.removeFirst();
			this.mAudioNextExpectedSeqNo++;
			return AssemblyStatus.MALFORMED_PACKET;
		}
		int size = packet.getpayload_length();
		byte[] data = packet.getpayloadOrig();
		int offset = 0;
		ArrayDeque<AudioAUHeader> headers = new ArrayDeque();
		BitReader bitReader = new BitReader(data);
		// AU-headers-length in bits, followed by the AU headers themselves
		int auHeadersLengthBits = (bitReader.getBits(8) << 8) + bitReader.getBits(8);
		offset = 0 + 2;
		// Example: with 13-bit sizes and 3-bit indexes one header takes 16 bits, so the length
		// field is 16 and frame data starts at byte 2 + 2 = 4. Two headers take 32 bits, and the
		// data then starts at byte 6.
		int totalSize = ((auHeadersLengthBits + 7) / 8) + offset;
		if (size < totalSize) {
			this.mAudioRTPPacketQueue.removeFirst();
			this.mAudioNextExpectedSeqNo++;
			return AssemblyStatus.MALFORMED_PACKET;
		}
		int index = 0;
		// The first header's index is taken as is, and each later serial adds delta + 1 to the
		// previous one. A size read with no room left for its index field produces no header.
		while (auHeadersLengthBits >= this.mAudioSizeLength) {
			int size2 = bitReader.getBits(this.mAudioSizeLength);
			auHeadersLengthBits -= this.mAudioSizeLength;
			int bitsNeeded = headers.isEmpty() ? this.mAudioIndexLength : this.mAudioIndexDeltaLength;
			if (auHeadersLengthBits >= bitsNeeded) {
				int index2 = bitReader.getBits(bitsNeeded);
				auHeadersLengthBits -= bitsNeeded;
				if (headers.isEmpty()) {
					index = index2;
				} else {
					index += index2 + 1;
				}
				AudioAUHeader au = new AudioAUHeader();
				au.mSize = size2;
				au.mSerial = index;
				headers.addLast(au);
			}
		}
		Iterator it2 = headers.iterator();
		while (it2.hasNext()) {
			AudioAUHeader au = (AudioAUHeader) it2.next();
			// Frames decoded from earlier headers stay in mAudioNALUnits if a later one overruns
			// the payload.
			if (size < totalSize + au.mSize) {
				Log.v(TAG, "addAudioPacket return MALFORMED_PACKET 1");
				this.mAudioRTPPacketQueue.removeFirst();
				this.mAudioNextExpectedSeqNo++;
				return AssemblyStatus.MALFORMED_PACKET;
			}
			NALUnit nal = new NALUnit(au.mSize);
			System.arraycopy(data, totalSize, nal.payload, 0, au.mSize);
			totalSize += au.mSize;
			// 48 kHz RTP clock to microseconds
			nal.TimeStamp = (packet.gettimestamp() * 1000L) / 48;
			synchronized (this.mAccessUnitQueueAudioLock) {
				this.mAudioNALUnits.addLast(nal);
			}
		}
		if (totalSize != size) {
			Log.v(TAG, "audio potentially malformed packet (offset " + totalSize + ", size " + size + ")");
		}
		this.mAudioRTPPacketQueue.removeFirst();
		this.mAudioNextExpectedSeqNo++;
		return AssemblyStatus.OK;
	}

	/**
	 * Wraps the pending frames into one access unit, applies and clears the damage flag, and
	 * queues the unit at the front as video does.
	 */
	void submitAudioAccessUnit() {
		if (!this.mAudioNALUnits.isEmpty()) {
			AccessUnit accessUnit;
			Log.v(TAG, "Audio Access unit complete (" + this.mAudioNALUnits.size() + " nal units)");
			accessUnit = MakeADTSCompoundFromAACFrames(this.OMX_AUDIO_AACObjectLC - 1, this.mAudioSampleRateIndex, this.mAudioChannelConfig);
			if (this.mAudioAccessUnitDamaged) {
				accessUnit.damaged = true;
			}
			synchronized (this.mAccessUnitQueueAudioLock) {
				this.mAccessUnitAudioQueue.addFirst(accessUnit);
			}
			this.mAudioNALUnits.clear();
			this.mAudioAccessUnitDamaged = false;
		}
	}

	/**
	 * Every malformed audio packet marks the next audio access unit damaged, whereas video does so
	 * only when no units are pending.
	 */
	AssemblyStatus assembleAudioMore() {
		AssemblyStatus err = addAudioPacket();
		if (err == AssemblyStatus.MALFORMED_PACKET) {
			Log.v(TAG, "Audio access unit is damaged");
			this.mAudioAccessUnitDamaged = true;
		}
		return err;
	}

	void packetAudioLost() {
		Log.v(TAG, "Audio packetLost (expected " + this.mAudioNextExpectedSeqNo + ")");
		this.mAudioNextExpectedSeqNoValid = false;
		this.mAudioAccessUnitDamaged = true;
	}


	/**
	 * Concatenates the pending frame payloads with nothing between them. Frame timestamps are
	 * already in microseconds, so only the first-frame baseline (with the -33 sentinel) and
	 * mStartTime are applied: a frame at 2,000,000 us with a baseline of 1,000,000 us gives
	 * 1,000,000 us.
	 */
	AccessUnit MakeADTSCompoundFromAACFrames(int audioObjectType, int samplingFreqIndex, int channelConfig) {
		int size = 0;
		for (NALUnit it : this.mAudioNALUnits) {
			size += it.payload_size;
		}
		int offset = 0;
		AccessUnit accessUnit = new AccessUnit(0);
		accessUnit.data = new byte[size];
		accessUnit.size = size;
		for (NALUnit it2 : this.mAudioNALUnits) {
			System.arraycopy(it2.payload, 0, accessUnit.data, offset, it2.payload_size);
			offset += it2.payload_size;
		}
		accessUnit.timeUs = this.mAudioNALUnits.getFirst().gettimestamp();
		if (this.mFirstAudioTimeStamp == -33) {
			this.mFirstAudioTimeStamp = accessUnit.timeUs;
		}
		accessUnit.timeUs -= this.mFirstAudioTimeStamp;
		if (this.mStartTime > 0) {
			accessUnit.timeUs += this.mStartTime;
		}
		// Every audio unit carries csd-0 in its own format and is flagged as a sync sample on
		// track 0.
		accessUnit.format.setByteBuffer("csd-0", ByteBuffer.wrap(this.csd0));
		accessUnit.isSyncSample = true;
		accessUnit.trackIndex = 0;
		return accessUnit;
	}

	/**
	 * One parsed AU header: the frame's byte length and its serial.
	 */
	class AudioAUHeader {
		int mSerial;
		int mSize;
	}

	/**
	 * Results of one assembly attempt. Only WRONG_SEQUENCE_NUMBER drives the loss timer, and only
	 * MALFORMED_PACKET lets the assembleMore methods mark a unit damaged.
	 */
	enum AssemblyStatus {
		MALFORMED_PACKET,
		WRONG_SEQUENCE_NUMBER,
		NOT_ENOUGH_DATA,
		OK
	}

	/**
	 * Holds one NAL unit or AAC frame: its own copy of the bytes and a timestamp, which is the RTP
	 * timestamp for video and microseconds for audio.
	 */
	public class NALUnit {
		public int SequenceNumber;
		public long TimeStamp;
		public boolean isValid = true;
		public int payload_size;
		public byte[] payload;

		public NALUnit(int size) {
			this.payload_size = size;
			this.payload = new byte[this.payload_size];
		}

		/**
		 * Copies the first size bytes of data, which must hold at least that many.
		 */
		public NALUnit(byte[] data, int size) {
			this.payload_size = size;
			this.payload = new byte[this.payload_size];
			for (int i = 0; i < size; i++) {
				this.payload[i] = data[i];
			}
		}

		/**
		 * Both getpayload and getpacket copy the payload into the caller's array, which must hold
		 * at least payload_size bytes, and return that count.
		 */
		public int getpayload(byte[] data) {
			for (int i = 0; i < this.payload_size; i++) {
				data[i] = this.payload[i];
			}
			return this.payload_size;
		}

		public int getlength() {
			return this.payload_size;
		}

		public int getpacket(byte[] data) {
			for (int i = 0; i < this.payload_size; i++) {
				data[i] = this.payload[i];
			}
			return this.payload_size;
		}

		public long gettimestamp() {
			return this.TimeStamp;
		}

		public int getsequencenumber() {
			return this.SequenceNumber;
		}

		boolean isValid() {
			return this.isValid;
		}
	}
}
