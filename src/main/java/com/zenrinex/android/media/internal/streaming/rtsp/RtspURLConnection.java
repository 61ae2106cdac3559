/*
 * Implements an RTSP client that opens a TCP control connection to a fixed camera server over
 * Wi-Fi and receives the media as RTP over UDP, on one socket for video and, when the SDP lists
 * audio, a second one. The caller runs OPTIONS, DESCRIBE, SETUP and PLAY in that order; each
 * request/reply pair updates shared fields such as state, RTSPSeqNb, RTSPid and mHasAudio.
 * mRTSPLock keeps the caller's requests from interleaving with the GET_PARAMETER keep-alive that a
 * HandlerThread sends every 29 seconds once PLAY succeeds. read and readAudio poll the UDP sockets
 * and keep loss and rate statistics, and disconnect sends TEARDOWN before closing every socket.
 */
package com.zenrinex.android.media.internal.streaming.rtsp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance covers one control connection; the constructor does the network setup, so a new
 * connection needs a new object.
 */
public class RtspURLConnection {

    private final static String TAG = "RtspURLConnection";
    private static final boolean LOGS_ENABLED = true;

    public static final int RTSP_OK = 200;
    public static final int RTSP_PARTIAL = 206;

    // Rtp receiver port
    static int RTP_RCV_PORT = 42338;
    /**
     * These ports must equal the client_port values written as literals in the SETUP Transport
     * headers (42338-42339 and 48908-48909); changing only the field makes the server send to a
     * port nobody listens on.
     */
    static int RTP_AUDIO_RCV_PORT = 48908;

    /**
     * The constructor leaves the value at IDLE unless every setup step succeeds. SETUP moves INIT
     * to READY, PLAY moves READY to PLAYING, PAUSE moves PLAYING back to READY, and a successful
     * TEARDOWN returns to INIT.
     */
    static final int IDLE = -1;
    static final int INIT = 0;
    static final int READY = 1;
    static final int PLAYING = 2;
    static final int PAUSE = 3;
    int state = IDLE; //RTSP Server state == INIT or READY or PLAY

    //message id
    protected static final int MSG_RTCP_START = 1;
    protected static final int MSG_RTCP_STOP = 2;
    protected static final int MSG_SEND_RTCP_RECEIVER_REPORT = 3;
    /**
     * EventHandler acts on MSG_RTSP_HEARTBEAT_START and MSG_SEND_RTSP_GET_PARAMETER; every other
     * id reaches its default branch and is only logged.
     */
    protected static final int MSG_RTSP_HEARTBEAT_START = 4;
    protected static final int MSG_RTSP_HEARTBEAT_STOP = 5;
    protected static final int MSG_SEND_RTSP_GET_PARAMETER = 6;

    private static int MODE_RTP_UDP = 1;
    private static int MODE_RTP_TCP = 2;
    /**
     * Chooses the branch of send_RTSP_request that builds the request text; MODE_RTP_UDP
     * advertises UDP client ports and MODE_RTP_TCP asks for interleaved channels 0-1.
     */
    private int rtpMode = MODE_RTP_UDP;

    private static int STREAM_TYPE_VIDEO = 2;
    private static int STREAM_TYPE_AUDIO = 1;

    static final String CRLF = "\r\n";
    static final String DES_FNAME = "session_info.txt";

    /**
     * Each buffer is 65535 bytes, the largest UDP payload, and is reused by every receive, so each
     * packet's bytes are overwritten by the next call to read or readAudio.
     */
    byte rtp_buf[];
    byte rtp_buf_audio[];

    private HandlerThread mEventThread = null;
    private EventHandler mEventHandler = null;

    String mURL; //RTP or RTSP mURL (depending on transport)
    Socket RTSPsocket; //socket used to send/receive RTSP messages
    //input and output stream filters
    BufferedReader RTSPBufferedReader;
    OutputStream RTSPBufferedWriter;

    InputStream rtspIn;

    InetAddress ServerIPAddr;

    DatagramSocket RTPsocket; //socket used to receive RTP packets
    Timer timer;
    DatagramPacket rcvdp; //UDP packet received from server
    /**
     * Incremented before each request is built, so the first request carries CSeq 1 and each later
     * one carries the next number.
     */
    int RTSPSeqNb = 0; //Sequence number of RTSP messages within the session
    String RTSPid = null; //ID of the RTSP session (given by the RTSP Server)

    String VideoFileName; //video file to request to the server
    String VideoFileName_UDP;
    String VideoFileNameSetup;
    String AudioFileNameSetup;

    int ResponseCode = 0;
    /**
     * Filled in by Response when an SDP a=range line has an end time; connect() resets it to 0
     * first.
     */
    private long mDurationUs = 0;  // in us

    // statistics
    int statCumLost;
    int statCumLostAudio;
    int statExpRtpNb; // expected received
    int statExpRtpNbAudio;
    int statHighSeqNb; // current received
    int statHighSeqNbAudio;
    double statStartTime;
    double statStartTimeAudio;
    double statTotalPlayTime; // totalplay time
    double statTotalPlayTimeAudio;
    double statDataRate; // bytes/s
    double statDataRateAudio;
    float statFractionLost;
    float statFractionLostAudio;
    int statTotalBytes; // tot size received in bytes
    int statTotalBytesAudio;

    private int connectionID = 0;
    DatagramSocket RTPAudiosocket;

    /**
     * Requested start position in microseconds; send_RTSP_request converts it to seconds for the
     * Range header, so 2500000 becomes "npt=2.5-".
     */
    long startTime = 0;
    private boolean mHasAudio = false;

    private Context mContext = null;
    /**
     * Held around each request and the reading of its reply, so a heartbeat GET_PARAMETER on the
     * handler thread cannot read the reply meant for a PLAY or PAUSE sent from the caller's
     * thread.
     */
    private final Object mRTSPLock = new Object();

    /**
     * Each failure returns early and leaves state at IDLE with some streams null. Later calls then
     * do nothing: send_RTSP_request returns when the writer is null, and parseResponse throws a
     * SocketException, which every caller swallows.
     */
    public RtspURLConnection(String url, int port, Context context) {
        Log.v(TAG, "host=" + url + " port=" + port);

        mContext = context;

        VideoFileName = url;
        VideoFileName_UDP = url;
        VideoFileNameSetup = url + "/track1";
        AudioFileNameSetup = url + "/track2";
        mURL = url;

        boolean error = false;
        try {
            ServerIPAddr = InetAddress.getByName("192.168.42.1");
        } catch (UnknownHostException ex) {
            error = true;
        }

        if (error == true) {
            return;
        }

        try {
            RTSPsocket = new Socket();
            // Network.bindSocket needs a socket that is not yet connected, so binding to Wi-Fi has
            // to happen before connect; the connect timeout is 30 seconds.
            bindSocket(RTSPsocket);
            RTSPsocket.connect(new InetSocketAddress("192.168.42.1",554), 30000);
        } catch (IOException e) {
            error = true;
        }

        if (error == true) {
            return;
        }

        try {
            // rtspIn and the reader wrap the same socket stream. Replies are parsed only through
            // RTSPBufferedReader, whose buffer may already hold bytes that rtspIn will never see;
            // getInputStream hands out rtspIn.
            rtspIn = RTSPsocket.getInputStream();
            RTSPBufferedReader = new BufferedReader(new InputStreamReader(RTSPsocket.getInputStream()));
            RTSPBufferedWriter = new BufferedOutputStream(RTSPsocket.getOutputStream());
            Log.v(TAG, "RTSP init ok");
        }
        catch (UnknownHostException e) {
            Log.v(TAG, "RTSP init fail1");
            error = true;
        }
        catch (IOException ioEx) {
            Log.v(TAG, "RTSP init fail2");
            error = true;
        }
        catch (NullPointerException nullEx) {
            Log.v(TAG, "RTSP init fail3");
            error = true;
        }

        if (error == true) {
            return;
        }

        Log.v(TAG, "Start RTCP and RTSP Heartbeat Thread");
        //Start RTCP and RTSP Heartbeat Thread
        if (mEventThread == null) {
            //RTCP/RTSP handler thread
            mEventThread = new HandlerThread("RTSPSenderThread", -1);
            mEventThread.start();
            mEventHandler = new EventHandler(mEventThread.getLooper());
        }


        //allocate enough memory for the buffer used to receive data from the server
        rtp_buf = new byte[65535];
        rcvdp = new DatagramPacket(rtp_buf, rtp_buf.length);

        //allocate enough memory for the buffer used to receive data from the server
        rtp_buf_audio = new byte[65535];
        rcvdpAudio = new DatagramPacket(rtp_buf_audio, rtp_buf_audio.length);

        // Reached only when the address, the socket connect and both stream wrappers all
        // succeeded.
        state = INIT;
    }

    /**
     * Each step checks state or swallows its own errors, so a failure does not stop the sequence;
     * it only makes later steps do nothing. For example, a non-200 SETUP leaves state at INIT and
     * Play then sends nothing. connectionID is used only in log lines.
     */
    public void connect() {
        mDurationUs = 0;
        connectionID++;

        Log.v(TAG, "connect() connectionID:" + connectionID);

        Options();
        Describe();
        Setup();
        Play();

        Log.v(TAG, "connected()");
    }

    /**
     * time is in microseconds. From INIT it runs the full handshake and plays from 0, ignoring
     * time. Otherwise it sends PAUSE then PLAY with a Range. From PLAYING this goes through READY
     * to PLAYING at the new position; from IDLE both calls do nothing, because Pause needs PLAYING
     * and Play(time) needs READY.
     */
    public void connect(long time) {
        Log.v(TAG, "connect(" + time + ")");

        if(state==INIT){
            Options();
            Describe();
            Setup();
            Play();
        }else {
            Pause();
            Play(time);
        }
        Log.v(TAG, "connected(" + time + ")");
    }

    public void disconnect() {
        Log.v(TAG, "disconnect() connectionID:" + connectionID);

        // A null control socket means the constructor failed before creating it or an earlier
        // disconnect already ran, so a second call returns here without sending another TEARDOWN.
        if (RTSPsocket != null) {
            TearDown();
        } else {
            Log.v(TAG, "already disconnected");
            return;
        }

        // TEARDOWN runs first, while the streams are still open. Quitting the looper drops any
        // queued heartbeat message, so no GET_PARAMETER is written to a closed stream.
        if (mEventThread != null) {
            mEventThread.quit();
            mEventThread = null;
            mEventHandler = null;
        }

        try {
            if (RTSPBufferedReader != null) {
                RTSPBufferedReader.close();
                Log.v(TAG, "RTSPBufferedReader closed");
            }

            if (RTSPBufferedWriter != null) {
                RTSPBufferedWriter.close();
                Log.v(TAG, "RTSPBufferedWriter closed");
            }

            if (rtspIn != null) {
                rtspIn.close();
                Log.v(TAG, "rtspIn closed");
            }

            if (RTSPsocket != null && !RTSPsocket.isClosed()) {
                RTSPsocket.close();
                Log.v(TAG, "RTSPsocket closed");
            }
        } catch (IOException ioEx) {
            Log.v(TAG, "disconnect failed" + ioEx.getMessage());
        } finally {
            // The fields are cleared even when a close throws, so a later disconnect returns at
            // the null-socket check above.
            Log.v(TAG, "disconnect finally");

            RTSPBufferedReader = null;
            RTSPBufferedWriter = null;
            rtspIn = null;

            if (RTPsocket != null && !RTPsocket.isClosed()) {
                RTPsocket.close();
                Log.v(TAG, "RTPsocket closed");
            }

            // The audio socket is touched only when DESCRIBE reported audio; that is the only case
            // in which Setup creates it.
            if (mHasAudio) {
                if (RTPAudiosocket != null && !RTPAudiosocket.isClosed()) {
                    RTPAudiosocket.close();
                    Log.v(TAG, "RTPAudiosocket closed");
                }
            }

            RTSPsocket = null;
            RTPsocket = null;

            if (mHasAudio) {
                RTPAudiosocket = null;
            }

            Log.v(TAG, "disconnect finally all set null");
        }
        Log.v(TAG, "disconnected");
    }

    public void close() {
        disconnect();
    }

    public int getResponseCode() {
        return ResponseCode;
    }

    public String getURL() {
        return mURL;
    }

    public InputStream getInputStream() {
        return rtspIn;
    }

    /**
     * Runs only from INIT. It sends the video SETUP on track1, then, if DESCRIBE found audio, the
     * audio SETUP on track2. The second reply's Session value replaces the first. Each UDP socket
     * is created only after a 200 reply.
     */
    public void Setup() {
        synchronized (mRTSPLock) {

            int resp;
            System.out.println("RTSP Setup !");
            //Init non-blocking RTPsocket that will be used to receive data
            if (state == INIT) {
                //construct a new request message and send it to the server
                RTSPSeqNb++;
                Log.v(TAG, "Setup rtpmode:" + rtpMode);
                send_RTSP_request("SETUP", STREAM_TYPE_VIDEO);

                try {
                    Response response = new Response();
                    response.parseResponse(RTSPBufferedReader, "SETUP");
                    this.ResponseCode = response.status;
                    resp = response.status;
                    if (resp != RTSP_OK) {
                        System.out.println("Invalid Server Response");
                    } else {
                        //change RTSP state and print new state
                        RTSPid = response.mSessionID;
                        state = READY;
                        System.out.println("New RTSP state: READY");

                        // init udp listener
                        try {
                            // The constructor binds to the fixed port at once; bindDatagramSocket
                            // then ties it to the Wi-Fi network.
                            RTPsocket = new DatagramSocket(RTP_RCV_PORT);
                            RTPsocket.setReuseAddress(true);
                            bindDatagramSocket(RTPsocket);
                            // With a 5 ms timeout, receive throws SocketTimeoutException, an
                            // InterruptedIOException, so read returns null almost at once when no
                            // packet is waiting instead of blocking the caller.
                            RTPsocket.setSoTimeout(5);
                        } catch (SocketException se) {
                            System.out.println("Socket exception: " + se);
                        }
                    }
                } catch (IOException | IllegalStateException | NullPointerException ex) {
                    //just ignore
                }

                if (mHasAudio) {
                    RTSPSeqNb++;
                    send_RTSP_request("SETUP", STREAM_TYPE_AUDIO);

                    try {
                        Response response = new Response();
                        response.parseResponse(RTSPBufferedReader, "SETUP");
                        this.ResponseCode = response.status;
                        resp = response.status;
                        if (resp != RTSP_OK) {
                            System.out.println("Invalid Server Response");
                        } else {
                            //change RTSP state and print new state
                            RTSPid = response.mSessionID;
                            state = READY;
                            System.out.println("New RTSP state: READY");

                            // init udp listener
                            try {
                                RTPAudiosocket = new DatagramSocket(RTP_AUDIO_RCV_PORT);
                                RTPAudiosocket.setReuseAddress(true);
                                bindDatagramSocket(RTPAudiosocket);
                                RTPAudiosocket.setSoTimeout(5);
                            } catch (SocketException se) {
                                System.out.println("Socket exception: " + se);
                            }
                        }
                    } catch (IOException | IllegalStateException | NullPointerException ex) {
                        //just ignore
                    }
                }
            }
        }
    }

    /**
     * Sent without any state check; the heartbeat calls it every 29 seconds and waits for the
     * reply under the lock, which delays any request from the caller's thread.
     */
    public void GetParameter() {
        synchronized (mRTSPLock) {
            int resp;
            System.out.println("RTSP Get Parameter !");
            //construct a new request message and send it to the server
            RTSPSeqNb++;
            send_RTSP_request("GET_PARAMETER", STREAM_TYPE_VIDEO);

            //Wait for the response // store a response
            try {
                Response response = new Response();
                response.parseResponse(RTSPBufferedReader, "GET_PARAMETER");
                this.ResponseCode = response.status;
                resp = response.status;
                if (resp != RTSP_OK) {
                    System.out.println("Invalid Server Response");
                }
            } catch (IOException | IllegalStateException | NullPointerException ex) {
                //just ignore
            }
        }

    }

    public void Play() {
        synchronized (mRTSPLock) {
            int resp;
            System.out.println("RTSP Play !");
            // Resets the point from which read measures elapsed play time, even when state is not
            // READY and nothing is sent.
            statStartTime = System.currentTimeMillis();
            if (state == READY) {
                // A start of 0 produces "Range: npt=0.0-", so plain Play always starts from the
                // beginning.
                startTime = 0;
                //construct a new request message and send it to the server
                RTSPSeqNb++;
                send_RTSP_request("PLAY", STREAM_TYPE_VIDEO);

                //Wait for the response // store a response
                try {
                    Response response = new Response();
                    response.parseResponse(RTSPBufferedReader, "PLAY");
                    this.ResponseCode = response.status;
                    resp = response.status;
                    if (resp != RTSP_OK) {
                        System.out.println("Invalid Server Response");
                    } else {
                        state = PLAYING;
                        System.out.println("New RTSP state: PLAYING");
                        // start the RTSP heartbeat
                        if (mEventHandler != null) {
                            // Safe to send on every successful PLAY: the handler starts a new
                            // GET_PARAMETER loop only when none is running.
                            mEventHandler.sendEmptyMessage(MSG_RTSP_HEARTBEAT_START);
                        }
                    }
                } catch (IOException | IllegalStateException | NullPointerException ex) {
                    //just ignore
                }
            }
        }

    }

    public void Play(long time) {
        synchronized (mRTSPLock) {
            int resp;
            // time is in microseconds, so time / 1000 is the value in milliseconds.
            System.out.println("RTSP Play from " + time / 1000 + "ms!");
            statStartTime = System.currentTimeMillis();
            if (state == READY) {
                startTime = time;
                //construct a new request message and send it to the server
                RTSPSeqNb++;
                send_RTSP_request("PLAY", STREAM_TYPE_VIDEO);

                //Wait for the response // store a response
                try {
                    Response response = new Response();
                    response.parseResponse(RTSPBufferedReader, "PLAY");
                    this.ResponseCode = response.status;
                    resp = response.status;
                    if (resp != RTSP_OK) {
                        System.out.println("Invalid Server Response");
                    } else {
                        state = PLAYING;
                        System.out.println("New RTSP state: PLAYING");

                        // start the RTSP heartbeat
                        if (mEventHandler != null) {
                            mEventHandler.sendEmptyMessage(MSG_RTSP_HEARTBEAT_START);
                        }

                    }
                } catch (IOException | IllegalStateException | NullPointerException ex) {
                    //just ignore
                }
            }
        }

    }

    /**
     * Only a PLAYING session can be paused. The heartbeat keeps running while paused, which holds
     * the session open on the server.
     */
    public void Pause() {
        synchronized (mRTSPLock) {
            int resp;
            System.out.println("RTSP Pause !");
            if (state == PLAYING) {
                //construct a new request message and send it to the server
                RTSPSeqNb++;
                send_RTSP_request("PAUSE", STREAM_TYPE_VIDEO);

                //Wait for the response
                //get an answer from the server
                try {
                    Response response = new Response();
                    response.parseResponse(RTSPBufferedReader, "PAUSE");
                    this.ResponseCode = response.status;
                    resp = response.status;
                    if (resp != RTSP_OK) {
                        System.out.println("Invalid Server Response");
                    } else {
                        state = READY;
                        System.out.println("New RTSP state: READY");
                    }
                } catch (IOException | IllegalStateException | NullPointerException ex) {
                }
            }
        }

    }

    /**
     * Sent without a state check. Only a 200 reply resets state and clears the heartbeat flag; the
     * GET_PARAMETER already queued then sees the flag off and does not schedule another.
     */
    public void TearDown() {

        synchronized (mRTSPLock) {
            int resp;
            System.out.println("RTSP Teardown !");
            //send a request message to the server
            RTSPSeqNb++;
            send_RTSP_request("TEARDOWN", STREAM_TYPE_VIDEO);

            //Wait for the response
            //get an Reply from the server
            try {
                Response response = new Response();
                response.parseResponse(RTSPBufferedReader, "TEARDOWN");
                this.ResponseCode = response.status;
                resp = response.status;
                if (resp != RTSP_OK) {
                    System.out.println("Invalid Server Response");
                } else {
                    state = INIT;
                    System.out.println("New RTSP state: INIT");

                    //stop the RTSP heartbeat
                    if (mEventHandler != null) {
                        mEventHandler.keepRTSPHeartbeatLoop = false;
                    }
                }
            } catch (IOException | IllegalStateException | NullPointerException ex) {
                //just ignore
            }
        }
    }

    /**
     * mHasAudio is updated only on a 200 reply, so a failed DESCRIBE keeps the value from any
     * earlier DESCRIBE, false at first.
     */
    public void Describe() {
        synchronized (mRTSPLock) {
            int resp;
            //Send DESCRIBE message to the server

            System.out.println("Sending DESCRIBE request");
            RTSPSeqNb++;
            send_RTSP_request("DESCRIBE", STREAM_TYPE_VIDEO);

            Log.v(TAG, "sent Describe");

            //Wait for the response at same port
            try {
                Response response = new Response();
                response.parseResponse(RTSPBufferedReader, "DESCRIBE");
                this.ResponseCode = response.status;
                resp = response.status;
                if (resp != RTSP_OK) {
                    System.out.println("Invalid Server Response");
                } else {
                    System.out.println("Received response for DESCRIBE");
                    mHasAudio = response.mAudioDescribed;
                }

            } catch (IOException | IllegalStateException | NullPointerException ex) {
            }
        }
    }

    /**
     * The reply is read only to keep the stream in step; nothing in it is used apart from the
     * status code.
     */
    public void Options() {
        synchronized (mRTSPLock) {
            int resp;
            //Send OPTIONS message to the server

            System.out.println("Sending Options request");
            RTSPSeqNb++;
            send_RTSP_request("OPTIONS", STREAM_TYPE_VIDEO);

            Log.v(TAG, "sent Options");
            //Wait for the response at same port
            try {
                Response response = new Response();
                response.parseResponse(RTSPBufferedReader, "OPTIONS");
                this.ResponseCode = response.status;
                resp = response.status;
                if (resp != RTSP_OK) {
                    System.out.println("Invalid Server Response");
                } else {
                    System.out.println("Received response for OPTIIONS");
                }
            } catch (IOException | IllegalStateException | NullPointerException ex) {
            }
        }
    }

    /**
     * Returns null when the socket was never opened, when the 5 ms timeout passes, or on any other
     * I/O error. A packet is parsed straight from the shared receive buffer.
     */
    public RTPpacket read() {
        //Construct a DatagramPacket to receive data from the UDP socket
        try {
            if (RTPsocket == null) {
                return null;
            }
            RTPsocket.receive(rcvdp);
            double now = System.currentTimeMillis();

            // Adds the milliseconds since the previous packet, or since Play set statStartTime, so
            // the total is the wall-clock time spent receiving.
            statTotalPlayTime += now - statStartTime;
            statStartTime = now;

            //create an RTPpacket object from the DP
            RTPpacket rtp_packet = new RTPpacket(rcvdp.getData(), rcvdp.getLength());
            int seqNb = rtp_packet.getsequencenumber();
            int payload_length = rtp_packet.getlength();

            // this is the highest seq num received:
            statExpRtpNb++;
            if (seqNb > statHighSeqNb) {
                statHighSeqNb = seqNb;
            }

            // this is to compute lost pkts
            if (statExpRtpNb != seqNb) {
                statCumLost++;
            }

            // compute stats
            statDataRate = statTotalPlayTime == 0 ? 0 : (statTotalBytes / (statTotalPlayTime / 1000.0));
            // The cast makes this float division, so a highest sequence number of 0 gives NaN or
            // Infinity instead of throwing.
            statFractionLost = (float) statCumLost / statHighSeqNb;
            statTotalBytes += payload_length;

            return rtp_packet;

        }
        catch (InterruptedIOException iioe) {
            // nothing to read
        }
        catch (IOException ioe) {
            System.out.println("Exception caught: " + ioe);
        }
        return null;
    }

    DatagramPacket rcvdpAudio;

    /**
     * Same polling and statistics as read, kept in the separate audio fields; it returns null at
     * once when DESCRIBE reported no audio.
     */
    public RTPpacket readAudio() {
        if (mHasAudio) {
            try {
                if (RTPAudiosocket == null) {
                    return null;
                }

                RTPAudiosocket.receive(rcvdpAudio);
                double now = System.currentTimeMillis();

                statTotalPlayTimeAudio += now - statStartTimeAudio;
                statStartTimeAudio = now;

                //create an RTPpacket object from the DP
                RTPpacket rtp_packet = new RTPpacket(rcvdpAudio.getData(), rcvdpAudio.getLength());
                int seqNb = rtp_packet.getsequencenumber();
                int payload_length = rtp_packet.getlength();

                // this is the highest seq num received:
                statExpRtpNbAudio++;
                if (seqNb > statHighSeqNbAudio) {
                    statHighSeqNbAudio = seqNb;
                }

                // this is to compute lost pkts
                if (statExpRtpNbAudio != seqNb) {
                    statCumLostAudio++;
                }

                // compute stats
                statDataRateAudio = statTotalPlayTimeAudio == 0 ? 0 : (statTotalBytesAudio / (statTotalPlayTimeAudio / 1000.0));
                statFractionLostAudio = (float) statCumLostAudio / statHighSeqNbAudio;
                statTotalBytesAudio += payload_length;

                return rtp_packet;
            } catch (InterruptedIOException iioe) {
                // nothing to read
            } catch (IOException ioe) {
                System.out.println("Exception caught: " + ioe);
            }
        }
        return null;
    }

    //------------------------------------
    //Send an RTSP request
    //------------------------------------
    private void send_RTSP_request(String request_type, int iStreamType) {
        //Use the RTSPBufferedWriter to write to the RTSP socket

        //write the request line:
        //request_type   URL   RTSP_VERSION
        Log.v(TAG, "send_RTSP_request");

        // request_type is compared with ==, which works only because every caller passes a string
        // literal, and equal literals are one interned object; a built string would match none of
        // the branches.
        if (rtpMode == MODE_RTP_TCP) {
            Log.v(TAG, "send_RTSP_request tcp");
            try {
                String request = null;
                if (request_type == "SETUP") {
                    request = new String(request_type + " " + VideoFileNameSetup + " RTSP/1.0" + CRLF);
                } else {
                    request = new String(request_type + " " + VideoFileName + " RTSP/1.0" + CRLF);
                }
                RTSPBufferedWriter.write(request.getBytes());

                //write the CSeq line:
                String request_seq = "CSeq: " + RTSPSeqNb + CRLF;
                RTSPBufferedWriter.write(request_seq.getBytes());

                if (request_type == "SETUP") {
                    String request_transport = "Transport: RTP/AVP/TCP;unicast;interleaved=0-1" + CRLF;
                    RTSPBufferedWriter.write(request_transport.getBytes());
                } else if (request_type == "DESCRIBE") {
                    String request_accept = "Accept: application/sdp" + CRLF;
                    RTSPBufferedWriter.write(request_accept.getBytes());
                } else {
                    String request_session = "Session: " + RTSPid + CRLF;
                    RTSPBufferedWriter.write(request_session.getBytes());
                }

                String end_of_header = CRLF;
                RTSPBufferedWriter.write(end_of_header.getBytes());

                RTSPBufferedWriter.flush();
            } catch (Exception ex) {
                System.out.println("Exception caught: " + ex);

            }
        } else {
            try {
                // A null writer means the constructor failed, so no request is sent and the
                // caller's parse then fails on the null reader.
                if (RTSPBufferedWriter == null) {
                    Log.v(TAG, "RTSPBufferedWriter is null");
                    return;
                }

                Log.v(TAG, "udp");

                String request = null;

                // SETUP addresses the track URL, "<url>/track1" for video or "<url>/track2" for
                // audio; every other method addresses the base URL.
                if (request_type == "SETUP") {
                    Log.v(TAG, "udp setup");

                    if (iStreamType == STREAM_TYPE_AUDIO) {
                        request = new String(request_type + " " + AudioFileNameSetup + " RTSP/1.0" + CRLF);
                        System.out.println("audio setup" + request);
                    } else {
                        request = new String(request_type + " " + VideoFileNameSetup + " RTSP/1.0" + CRLF);
                        System.out.println("video setup" + request);
                    }
                } else {
                    Log.v(TAG, "udp not setup");
                    // VideoFileName_UDP and VideoFileName hold the same URL after construction, so
                    // both paths request the same resource unless one field is changed.
                    if (request_type == "OPTIONS" || request_type == "DESCRIBE") {
                        request = new String(request_type + " " + VideoFileName_UDP + " RTSP/1.0" + CRLF);
                    } else {
                        request = new String(request_type + " " + VideoFileName + " RTSP/1.0" + CRLF);
                    }
                }
                RTSPBufferedWriter.write(request.getBytes());
                System.out.println("udp setup 1:" + request);

                //write the CSeq line:
                String request_seq = "CSeq: " + RTSPSeqNb + CRLF;
                RTSPBufferedWriter.write(request_seq.getBytes());
                System.out.println("udp setup 2:" + request_seq);

                //write user agent:
                String user_agent = "User-Agent: SampleCam-test" + CRLF;
                RTSPBufferedWriter.write(user_agent.getBytes());

                //check if request_type is equal to "SETUP" and in this case write the
                //Transport: line advertising to the server the port used to receive
                //the RTP packets RTP_RCV_PORT
                if (request_type == "SETUP") {

                    String request_transport = "";

                    // Each pair is the RTP port followed by the next port up, and its first value
                    // matches RTP_AUDIO_RCV_PORT or RTP_RCV_PORT.
                    if (iStreamType == STREAM_TYPE_AUDIO) {
                        request_transport = "Transport: RTP/AVP;unicast;client_port=48908-48909" + CRLF;
                    } else {
                        request_transport = "Transport: RTP/AVP;unicast;client_port=42338-42339" + CRLF;
                    }
                    System.out.println("udp setup 3:" + request_transport);

                    RTSPBufferedWriter.write(request_transport.getBytes());
                } else if (request_type == "DESCRIBE") {
                    String request_accept = "Accept: application/sdp" + CRLF;
                    RTSPBufferedWriter.write(request_accept.getBytes());
                } else if (request_type != "OPTIONS") {
                    String request_session = "Session: " + RTSPid + CRLF;
                    RTSPBufferedWriter.write(request_session.getBytes());
                }

                // Only PLAY carries a Range; startTime is divided by one million to turn
                // microseconds into NPT seconds.
                if (request_type == "PLAY") {
                    float local_start = ((float) startTime / 1000000f);
                    Log.v(TAG, " starttime " + startTime + " npt " + local_start);
                    String request_range = "Range: npt=" + local_start + "-" + CRLF;
                    RTSPBufferedWriter.write(request_range.getBytes());
                }

                // The empty line ends the header block; the flush is needed because the writer is
                // buffered, and without it the request might sit locally while parseResponse
                // blocks waiting for a reply.
                String end_of_header = CRLF;
                RTSPBufferedWriter.write(end_of_header.getBytes());

                RTSPBufferedWriter.flush();
            } catch (Exception ex) {
                System.out.println("Exception caught: " + ex);
            }
        }
    }

    //------------------------------------
    // Parse Server Response
    //------------------------------------

    class Response {
        /**
         * Matches status lines such as "RTSP/1.0 200 OK", giving 200; when no match is found,
         * status keeps its default of 0, which every caller treats as not OK.
         */
        public final Pattern regexStatus = Pattern.compile("RTSP/\\d.\\d (\\d+) (\\w+)",Pattern.CASE_INSENSITIVE);
        public final Pattern rexegHeader = Pattern.compile("(\\S+):(.+)",Pattern.CASE_INSENSITIVE);
        public final Pattern rexegAuthenticate = Pattern.compile("realm=\"(.+)\",\\s+nonce=\"(\\w+)\"",Pattern.CASE_INSENSITIVE);
        public final Pattern rexegSession = Pattern.compile("(\\d+)",Pattern.CASE_INSENSITIVE);
        public final Pattern rexegTransport = Pattern.compile("client_port=(\\d+)-(\\d+).+server_port=(\\d+)-(\\d+)",Pattern.CASE_INSENSITIVE);

        /**
         * Left at 0 unless the status line matches.
         */
        public int status;
        public HashMap<String, String> headers = new HashMap<String, String>();
        public String mSessionID = null;
        public boolean mAudioDescribed;

        // Parse method & header
        public void parseResponse(BufferedReader reader, String msg) throws IOException, IllegalStateException, SocketException {
            try {
                if (reader != null) {
                    // Blocks until the server sends a line or closes the connection; no read
                    // timeout is set on the control socket.
                    String statusLine = reader.readLine();//blocks until a line arrives
                    if (statusLine != null)
                    {
                        System.out.println(statusLine);
                        Matcher matcher = regexStatus.matcher(statusLine);
                        if (matcher.find()) {
                            status = Integer.parseInt(matcher.group(1));
                            if (LOGS_ENABLED) {
                                Log.v(TAG, "rtsp response found status by matcher:" + status);
                            }
                        }

                        String line = null;
                        int contentLength = 0;
                        boolean firstline = false;



                        // Reset before each reply is scanned, so only a reply containing an
                        // "m=audio" SDP line leaves it true.
                        mAudioDescribed = false;
                        while (reader != null && (line = reader.readLine()) != null)
                        {
                            System.out.println(line);
                            System.out.println("line len:"+line.length());

                            // Lines of two or fewer characters are handled as the blank line that
                            // ends the headers; readLine has already removed the CRLF.
                            if(line.length() > 2)
                            {

                                if (line.contains("m=audio"))
                                {
                                    Log.v(TAG, "The contents contains audio");
                                    mAudioDescribed = true;
                                }
                                matcher = rexegHeader.matcher(line);
                                if (matcher.find()) {
                                    // The map keys are lowercased, but the checks below compare
                                    // the raw name with exact case, so "content-length" would not
                                    // set contentLength.
                                    headers.put(matcher.group(1).toLowerCase(Locale.US), matcher.group(2));
                                    String group = matcher.group(1);
                                    if (group.equals("Content-Length")) {
                                        contentLength = Integer.parseInt(matcher.group(2).trim());
                                    }
                                    if (group.equals("Session"))
                                    {
                                        // The value keeps everything after the colon, including
                                        // the leading space and any parameters: "Session:
                                        // 1234;timeout=60" gives " 1234;timeout=60", which is sent
                                        // back unchanged.
                                        mSessionID = matcher.group(2);
                                    }

                                    // For "a=range:npt=0-12.5" the header pattern gives name
                                    // "a=range" and value "npt=0-12.5"; splitting on "-" gives
                                    // "12.5", so the duration becomes 12500000 µs. An open end
                                    // such as "npt=0-" or a one-character end such as "5" leaves
                                    // the duration unchanged.
                                    if (group.equals("a=range"))
                                    {
                                        String matcher_2_group = matcher.group(2);
                                        String[] splits = matcher_2_group.split("-");
                                        if(splits.length > 1)
                                        {
                                            String endRangeTime = splits[1];
                                            if(endRangeTime.length() > 1)
                                            {
                                                float endTimeFloat = Float.parseFloat(endRangeTime);
                                                mDurationUs = (long)(endTimeFloat * 1000000L);
                                            }
                                        }
                                    }
                                }
                                // Once a Content-Length header is seen, every body line after the
                                // blank line ending the headers, if longer than two characters,
                                // deducts its length plus 2 for the CRLF that readLine strips.
                                // Header lines do not deduct. Reading stops when the count reaches exactly 0:
                                // Content-Length 10 followed by "v=0" and "t=0" gives 10 - 5 - 5 =
                                // 0.
                                if (contentLength != 0)
                                {
                                    if(firstline)
                                    {
                                        contentLength = contentLength - (line.length() + 2);
                                    }

                                    if((firstline == true) && (contentLength == 0))
                                    {
                                        System.out.println("Content-length:"+contentLength);
                                        break;
                                    }
                                }
                                System.out.println("Content-length:"+contentLength);
                            }
                            else
                            {
                                System.out.println("content-length remain:"+contentLength);
                                System.out.println("line length:"+line.length());
                                // A blank line with no body pending ends the reply. With a body
                                // pending, the first blank line only sets firstline, so that body
                                // lines start being counted.
                                if(contentLength == 0)
                                {
                                    break;
                                }
                                firstline = true;
                            }
                        }

                        // A null line here means the stream ended before the reply was complete.
                        if (line == null) {
                            throw new SocketException("Connection lost");
                        }
                    }
                    else {
                        throw new SocketException("Connection lost");
                    }
                }
                else {
                    throw new SocketException("Connection lost");
                }

                if (LOGS_ENABLED) {
                    Log.v(TAG, "Response from server: " + status);
                }

            } catch (NullPointerException ne) {
            }
        }

    }

    /**
     * Stays 0 until a DESCRIBE reply supplies an a=range with an end time.
     */
    public long getDurationUs() {
        Log.v(TAG, "getDuration:" + mDurationUs + " us");
        return mDurationUs;
    }

    public boolean hasAudio() {
        return mHasAudio;
    }

    class EventHandler extends Handler {
        //rtsp heartbeat
        public boolean keepRTSPHeartbeatLoop = false;

        public EventHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on mEventThread, so GetParameter blocks only that thread.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RTSP_HEARTBEAT_START: {
                    Log.v(TAG, "MSG_RTSP_HEARTBEAT_START");
                    // The flag keeps repeated heartbeat-start messages, one per successful PLAY,
                    // from starting a second GET_PARAMETER loop.
                    if (!keepRTSPHeartbeatLoop) {
                        keepRTSPHeartbeatLoop = true;
                        if (mEventHandler != null) {
                            mEventHandler.sendEmptyMessage(MSG_SEND_RTSP_GET_PARAMETER);
                        }
                    }
                    break;
                }

                case MSG_SEND_RTSP_GET_PARAMETER: {
                    Log.v(TAG, "MSG_SEND_RTSP_GET_PARAMETER");
                    if (keepRTSPHeartbeatLoop) {
                        GetParameter();
                        if (mEventHandler != null) {
                            // Schedules the next keep-alive 29 seconds ahead. Reaching
                            // mEventHandler through the outer field means the loop stops
                            // rescheduling once disconnect has cleared that field.
                            mEventHandler.sendEmptyMessageAtTime(MSG_SEND_RTSP_GET_PARAMETER, SystemClock.uptimeMillis() + 29000);
                        }
                    }
                    break;
                }

                default: {
                    Log.w(TAG, "Unknown message");
                }
            }
        }
    }

    /**
     * From API 22 on, binds the control socket to the first Wi-Fi network that ConnectivityManager
     * lists, so traffic to the camera does not go over mobile data. On older versions, or with no
     * Wi-Fi network, the socket uses the default network.
     */
    private void bindSocket(Socket socket) {
        ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Network socketNetwork = null;
            Network[] networks = connMgr.getAllNetworks();
            for (Network net : networks) {
                NetworkInfo info = connMgr.getNetworkInfo(net);
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    socketNetwork = net;
                    break;
                }
            }

            if (socketNetwork != null) {
                try {
                    socketNetwork.bindSocket(socket);
                } catch (IOException e) {
                    Log.e(TAG, "bind socket fail: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Does the same Wi-Fi binding for a UDP socket, so RTP packets arrive over the same network as
     * the control connection. A bind failure is only logged.
     */
    private void bindDatagramSocket(DatagramSocket socket) {
        ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Network socketNetwork = null;
            Network[] networks = connMgr.getAllNetworks();
            for (Network net : networks) {
                NetworkInfo info = connMgr.getNetworkInfo(net);
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    socketNetwork = net;
                    break;
                }
            }

            if (socketNetwork != null) {
                try {
                    socketNetwork.bindSocket(socket);
                } catch (IOException e) {
                    Log.e(TAG, "bind socket fail: " + e.getMessage());
                }
            }
        }
    }
}
