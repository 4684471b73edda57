/*
 * soundplayer: ReLoop's native mixing engine, the native methods of Loop.ReLoop.trackObj.
 * Eleven tracks (the eleventh is the sample browser's preview track) each hold one sound, an event list
 * that mirrors trackObj.trackEvents, a level, a mute flag, delay, filter and distortion, and recorded
 * automation. SoundGetBuffer mixes them to 44100 Hz 16-bit stereo from a timeline sample position.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TRACKS 11
#define RATE 44100
#define AUTO_STEP 256                       /* frames per automation slot */
#define DELAY_FRAMES (RATE / 2 + 1)         /* up to 500 ms */
#define PARAMS 5                            /* volume, cutoff, resonance, delay time, delay feedback */
#define JNIFN(ret, name) JNIEXPORT ret JNICALL Java_Loop_ReLoop_trackObj_##name

enum { P_VOLUME, P_CUTOFF, P_RESONANCE, P_DELAYTIME, P_DELAYFEEDBACK };

typedef struct {
	int drawx, drawwidth, samplestart, volume;
	float pitch;
} Event;

typedef struct {
	float *values;      /* one value a slot, NAN where nothing is recorded */
	int length;
	int trigger;        /* the control is being touched */
} Automation;

typedef struct {
	short *data;
	int frames, channels;
	float pitch;
	int isloop;
	float level;
	int mute;
	Event *events;
	int nevents, capevents;
	int delaybypass, delayms;
	float feedback;
	float *delayline;
	int delaypos;
	int filterbypass;
	float cutoff, resonance;
	float fx1[2], fx2[2], fy1[2], fy2[2];
	int distortionbypass;
	float threshold, gain;
	Automation automation[PARAMS];
} Track;

static Track tracks[TRACKS];
static short *previewdata;
static int previewshorts;
static float spvd = 275.0f;
static int loopactive, looptriggered, loopendpos;
static int recording;
static long playpos;
static float *mixbuf;
static int mixbuflen;
static float trackbuf[AUTO_STEP * 2];
static char errormessage[256] = "";
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized;

static void init_tracks(void)
{
	if (initialized)
		return;
	for (int t = 0; t < TRACKS; t++) {
		Track *tr = &tracks[t];
		tr->pitch = 100;
		tr->level = 0.5f;
		tr->delaybypass = tr->filterbypass = tr->distortionbypass = 1;
		tr->delayms = 250;
		tr->feedback = 0.5f;
		tr->cutoff = 128;
		tr->resonance = 0;
		tr->threshold = 8190;
		tr->gain = 2;
	}
	initialized = 1;
}

static Track *track(int t)
{
	init_tracks();
	return (t >= 0 && t < TRACKS) ? &tracks[t] : NULL;
}

static Event *event(int t, int id)
{
	Track *tr = track(t);
	return (tr && id >= 1 && id <= tr->nevents) ? &tr->events[id - 1] : NULL;
}

static void seterror(const char *message, const char *filename)
{
	snprintf(errormessage, sizeof errormessage, "%s%s%s", message, filename ? ": " : "", filename ? filename : "");
}

/* ---------------------------------------------------------------- WAVE files */

static unsigned read_le(const unsigned char *p, int bytes)
{
	unsigned v = 0;
	for (int i = bytes - 1; i >= 0; i--)
		v = (v << 8) | p[i];
	return v;
}

/* Reads a PCM WAVE file (8 or 16 bit, mono or stereo) as 44.1 kHz 16-bit samples; 0 and the error text on failure. */
static int read_wave(const char *filename, short **dataout, int *framesout, int *channelsout)
{
	FILE *f = fopen(filename, "rb");
	if (!f) {
		seterror("Could not open file", filename);
		return 0;
	}
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	fseek(f, 0, SEEK_SET);
	unsigned char *file = malloc(size > 0 ? size : 1);
	long got = file ? (long)fread(file, 1, size, f) : 0;
	fclose(f);
	if (!file || got != size) {
		free(file);
		seterror("Could not read file", filename);
		return 0;
	}
	if (size < 12 || memcmp(file, "RIFF", 4) || memcmp(file + 8, "WAVE", 4)) {
		free(file);
		seterror("Not a WAVE file", filename);
		return 0;
	}
	unsigned char *fmt = NULL, *data = NULL;
	long datalen = 0, pos = 12;
	while (pos + 8 <= size) {
		long chunklen = read_le(file + pos + 4, 4);
		if (!memcmp(file + pos, "fmt ", 4) && chunklen >= 16)
			fmt = file + pos + 8;
		if (!memcmp(file + pos, "data", 4)) {
			data = file + pos + 8;
			datalen = chunklen < size - pos - 8 ? chunklen : size - pos - 8;
		}
		pos += 8 + chunklen + (chunklen & 1);
	}
	int format = fmt ? read_le(fmt, 2) : 0, channels = fmt ? read_le(fmt + 2, 2) : 0;
	int rate = fmt ? read_le(fmt + 4, 4) : 0, bits = fmt ? read_le(fmt + 14, 2) : 0;
	if (!data || (format != 1 && format != 0xFFFE) || channels < 1 || channels > 2 || (bits != 8 && bits != 16) || rate <= 0) {
		free(file);
		seterror("Unsupported WAVE format (PCM 8 or 16 bit, mono or stereo only)", filename);
		return 0;
	}
	int bytes = bits / 8;
	long srcframes = datalen / (bytes * channels);
	long frames = (long)((double)srcframes * RATE / rate);
	short *out = malloc(sizeof(short) * (frames * channels + 1));
	if (!out) {
		free(file);
		seterror("Not enough memory for", filename);
		return 0;
	}
	for (long i = 0; i < frames; i++) {
		long src = (long)((double)i * rate / RATE);
		for (int c = 0; c < channels; c++) {
			unsigned char *p = data + (src * channels + c) * bytes;
			out[i * channels + c] = bytes == 2 ? (short)read_le(p, 2) : (short)((p[0] - 128) << 8);
		}
	}
	free(file);
	*dataout = out;
	*framesout = (int)frames;
	*channelsout = channels;
	return 1;
}

static float sample_at(Track *tr, long frame, int c)
{
	if (frame < 0 || frame >= tr->frames)
		return 0;
	return tr->data[frame * tr->channels + (tr->channels == 2 ? c : 0)];
}

JNIFN(jboolean, LoadWAVE)(JNIEnv *env, jobject self, jint t, jstring filename, jfloat bpmratio, jboolean isloop)
{
	Track *tr = track(t);
	if (!tr || !filename) {
		seterror("No file name", NULL);
		return JNI_FALSE;
	}
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	short *data;
	int frames, channels;
	errormessage[0] = 0;
	int ok = read_wave(name, &data, &frames, &channels);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	if (!ok)
		return JNI_FALSE;
	pthread_mutex_lock(&lock);
	free(tr->data);
	tr->data = data;
	tr->frames = frames;
	tr->channels = channels;
	tr->pitch = bpmratio;
	tr->isloop = isloop;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIFN(jboolean, previewWAVE)(JNIEnv *env, jobject self, jstring filename, jfloat bpmratio)
{
	const char *name = (*env)->GetStringUTFChars(env, filename, NULL);
	short *data;
	int frames, channels;
	errormessage[0] = 0;
	int ok = read_wave(name, &data, &frames, &channels);
	(*env)->ReleaseStringUTFChars(env, filename, name);
	if (!ok)
		return JNI_FALSE;
	short *stereo = malloc(sizeof(short) * (frames * 2 + 1));
	for (int i = 0; stereo && i < frames; i++) {
		stereo[2 * i] = data[i * channels];
		stereo[2 * i + 1] = data[i * channels + channels - 1];
	}
	free(data);
	if (!stereo) {
		seterror("Not enough memory to preview", NULL);
		return JNI_FALSE;
	}
	pthread_mutex_lock(&lock);
	free(previewdata);
	previewdata = stereo;
	previewshorts = frames * 2;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIFN(jint, GetPreviewSoundLength)(JNIEnv *env, jobject self)
{
	return previewshorts;
}

/* Fills outbuffer (length*100/pitch shorts) with the preview resampled to the given pitch. */
JNIFN(jboolean, StaticFilter)(JNIEnv *env, jobject self, jshortArray outbuffer, jint length, jfloat pitch)
{
	pthread_mutex_lock(&lock);
	if (!previewdata || pitch <= 0) {
		pthread_mutex_unlock(&lock);
		seterror("No preview sample loaded", NULL);
		return JNI_FALSE;
	}
	int outlen = (*env)->GetArrayLength(env, outbuffer);
	int wanted = (int)((double)length * 100.0 / pitch);
	if (wanted < outlen)
		outlen = wanted;
	int srcframes = (length < previewshorts ? length : previewshorts) / 2;
	short *out = (*env)->GetShortArrayElements(env, outbuffer, NULL);
	for (int i = 0; i < outlen / 2; i++) {
		long src = (long)((double)i * pitch / 100.0);
		for (int c = 0; c < 2; c++)
			out[2 * i + c] = src < srcframes ? previewdata[2 * src + c] : 0;
	}
	(*env)->ReleaseShortArrayElements(env, outbuffer, out, 0);
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIFN(jstring, GetNativeErrorMessage)(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, errormessage);
}

JNIFN(void, SetSoundPitch)(JNIEnv *env, jobject self, jint t, jfloat pitch)
{
	Track *tr = track(t);
	if (tr)
		tr->pitch = pitch;
}

JNIFN(void, SetSoundVolume)(JNIEnv *env, jobject self, jint t, jfloat level)
{
	Track *tr = track(t);
	if (tr)
		tr->level = level;
}

JNIFN(void, setMute)(JNIEnv *env, jobject self, jint t, jboolean mute)
{
	Track *tr = track(t);
	if (tr)
		tr->mute = mute;
}

JNIFN(jboolean, getMute)(JNIEnv *env, jobject self, jint t)
{
	Track *tr = track(t);
	return tr && tr->mute;
}

static void clear_sounds(void)
{
	init_tracks();
	for (int t = 0; t < TRACKS; t++) {
		free(tracks[t].data);
		tracks[t].data = NULL;
		tracks[t].frames = 0;
	}
}

JNIFN(void, ClearTrackSounds)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	clear_sounds();
	pthread_mutex_unlock(&lock);
}

JNIFN(void, ClearAllSounds)(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	clear_sounds();
	free(previewdata);
	previewdata = NULL;
	previewshorts = 0;
	pthread_mutex_unlock(&lock);
}

/* ---------------------------------------------------------------- events */

JNIFN(jint, NativeAddEvent)(JNIEnv *env, jobject self, jint t, jint drawx, jint drawwidth, jint samplestart, jfloat pitch, jint volume)
{
	Track *tr = track(t);
	if (!tr)
		return 0;
	pthread_mutex_lock(&lock);
	if (tr->nevents == tr->capevents) {
		int cap = tr->capevents ? tr->capevents * 2 : 16;
		Event *grown = realloc(tr->events, sizeof(Event) * cap);
		if (!grown) {
			pthread_mutex_unlock(&lock);
			return tr->nevents;
		}
		tr->events = grown;
		tr->capevents = cap;
	}
	int pos = tr->nevents;
	while (pos > 0 && tr->events[pos - 1].drawx > drawx)
		pos--;
	memmove(&tr->events[pos + 1], &tr->events[pos], sizeof(Event) * (tr->nevents - pos));
	tr->events[pos] = (Event){ drawx, drawwidth, samplestart, volume, pitch };
	tr->nevents++;
	pthread_mutex_unlock(&lock);
	return tr->nevents;
}

JNIFN(void, NativeRemoveEvent)(JNIEnv *env, jobject self, jint t, jint id)
{
	Track *tr = track(t);
	pthread_mutex_lock(&lock);
	if (event(t, id)) {
		memmove(&tr->events[id - 1], &tr->events[id], sizeof(Event) * (tr->nevents - id));
		tr->nevents--;
	}
	pthread_mutex_unlock(&lock);
}

JNIFN(void, NativeSortEvents)(JNIEnv *env, jobject self, jint t)
{
	Track *tr = track(t);
	if (!tr)
		return;
	pthread_mutex_lock(&lock);
	for (int i = 1; i < tr->nevents; i++) {        /* stable insertion sort by drawx */
		Event e = tr->events[i];
		int j = i;
		while (j > 0 && tr->events[j - 1].drawx > e.drawx) {
			tr->events[j] = tr->events[j - 1];
			j--;
		}
		tr->events[j] = e;
	}
	pthread_mutex_unlock(&lock);
}

JNIFN(void, ClearTrackEventList)(JNIEnv *env, jobject self, jint t)
{
	Track *tr = track(t);
	if (tr)
		tr->nevents = 0;
}

JNIFN(void, ClearEventList)(JNIEnv *env, jobject self)
{
	init_tracks();
	for (int t = 0; t < TRACKS; t++)
		tracks[t].nevents = 0;
}

JNIFN(void, SetEventStartByID)(JNIEnv *env, jobject self, jint t, jint id, jint drawx)
{
	Event *e = event(t, id);
	if (e)
		e->drawx = drawx;
}

JNIFN(void, SetEventEndByID)(JNIEnv *env, jobject self, jint t, jint id, jint drawwidth)
{
	Event *e = event(t, id);
	if (e)
		e->drawwidth = drawwidth;
}

JNIFN(void, SetEventPitchByID)(JNIEnv *env, jobject self, jint t, jint id, jfloat pitch)
{
	Event *e = event(t, id);
	if (e)
		e->pitch = pitch;
}

JNIFN(jfloat, GetEventPitchByID)(JNIEnv *env, jobject self, jint t, jint id)
{
	Event *e = event(t, id);
	return e ? e->pitch : 0;
}

JNIFN(void, SetEventVolumeByID)(JNIEnv *env, jobject self, jint t, jint id, jint volume)
{
	Event *e = event(t, id);
	if (e)
		e->volume = volume;
}

JNIFN(jint, GetEventVolumeByID)(JNIEnv *env, jobject self, jint t, jint id)
{
	Event *e = event(t, id);
	return e ? e->volume : 0;
}

/* ---------------------------------------------------------------- effects */

JNIFN(void, SetSoundDelay)(JNIEnv *env, jobject self, jint t, jint ms, jfloat feedback)
{
	Track *tr = track(t);
	if (tr) {
		tr->delayms = ms < 0 ? 0 : ms > 500 ? 500 : ms;
		tr->feedback = feedback;
	}
}

/* A track setting's getter, and the setters of an effect's two settings. */
#define GETTER(type, name, field) \
	JNIFN(type, name)(JNIEnv *env, jobject self, jint t) \
	{ Track *tr = track(t); return tr ? tr->field : 0; }
#define SETTER2(name, first, second) \
	JNIFN(void, name)(JNIEnv *env, jobject self, jint t, jfloat a, jfloat b) \
	{ Track *tr = track(t); if (tr) { tr->first = a; tr->second = b; } }

GETTER(jint, GetSoundDelayLength, delayms)
GETTER(jfloat, GetSoundDelayFeedback, feedback)
SETTER2(SetSoundFilter, cutoff, resonance)
GETTER(jfloat, GetSoundFilterCutoff, cutoff)
GETTER(jfloat, GetSoundFilterResonance, resonance)
SETTER2(SetSoundDistortion, threshold, gain)
GETTER(jfloat, GetSoundDistortionThreshold, threshold)
GETTER(jfloat, GetSoundDistortionGain, gain)
GETTER(jint, GetSoundLength, frames)

/* The on/off flags are bypass flags: true means the effect is off. */
#define BYPASS_FLAG(name, field) \
	JNIFN(void, Set##name##OnOff)(JNIEnv *env, jobject self, jint t, jboolean on) \
	{ Track *tr = track(t); if (tr) tr->field = on; } \
	JNIFN(jboolean, Get##name##OnOff)(JNIEnv *env, jobject self, jint t) \
	{ Track *tr = track(t); return tr && tr->field; }

BYPASS_FLAG(SoundDelay, delaybypass)
BYPASS_FLAG(SoundFilter, filterbypass)
BYPASS_FLAG(SoundDistortion, distortionbypass)

/* ---------------------------------------------------------------- automation */

static float *slot(Automation *a, long pos, int grow)
{
	long s = pos / AUTO_STEP;
	if (s < 0)
		return NULL;
	if (s >= a->length) {
		if (!grow)
			return NULL;
		int length = (int)(s + 1 + s / 2);
		float *values = realloc(a->values, sizeof(float) * length);
		if (!values)
			return NULL;
		for (int i = a->length; i < length; i++)
			values[i] = NAN;
		a->values = values;
		a->length = length;
	}
	return &a->values[s];
}

/* The recorded value at a position, or NAN where nothing is recorded. */
static float recorded(Automation *a, long pos)
{
	float *v = slot(a, pos, 0);
	return v ? *v : NAN;
}

static void clear_automation(Automation *a)
{
	free(a->values);
	a->values = NULL;
	a->length = 0;
}

#define AUTOMATION(name, param) \
	JNIFN(void, Set##name##Trigger)(JNIEnv *env, jobject self, jint t, jboolean on) \
	{ Track *tr = track(t); if (tr) tr->automation[param].trigger = on; } \
	JNIFN(jfloat, GetAutomation##name)(JNIEnv *env, jobject self, jint t) \
	{ Track *tr = track(t); float v = tr ? recorded(&tr->automation[param], playpos) : NAN; return isnan(v) ? 0 : v; } \
	JNIFN(void, Clear##name##Automation)(JNIEnv *env, jobject self, jint t) \
	{ Track *tr = track(t); if (!tr) return; pthread_mutex_lock(&lock); clear_automation(&tr->automation[param]); pthread_mutex_unlock(&lock); } \
	JNIFN(jboolean, GetIs##name##Automated)(JNIEnv *env, jobject self, jint t) \
	{ return is_automated(track(t), param); } \
	JNIFN(jbyteArray, Get##name##AutomationData)(JNIEnv *env, jobject self, jint t) \
	{ return get_automation_data(env, track(t), param); } \
	JNIFN(void, Set##name##AutomationData)(JNIEnv *env, jobject self, jint t, jbyteArray data) \
	{ set_automation_data(env, track(t), param, data); }

static jboolean is_automated(Track *tr, int param)
{
	for (int i = 0; tr && i < tr->automation[param].length; i++)
		if (!isnan(tr->automation[param].values[i]))
			return JNI_TRUE;
	return JNI_FALSE;
}

/* The recording as bytes (its float slots), empty when nothing is recorded. */
static jbyteArray get_automation_data(JNIEnv *env, Track *tr, int param)
{
	pthread_mutex_lock(&lock);
	Automation *a = tr ? &tr->automation[param] : NULL;
	int bytes = is_automated(tr, param) ? (int)(a->length * sizeof(float)) : 0;
	jbyteArray out = (*env)->NewByteArray(env, bytes);
	if (out && bytes)
		(*env)->SetByteArrayRegion(env, out, 0, bytes, (const jbyte *)a->values);
	pthread_mutex_unlock(&lock);
	return out;
}

static void set_automation_data(JNIEnv *env, Track *tr, int param, jbyteArray data)
{
	if (!tr)
		return;
	pthread_mutex_lock(&lock);
	Automation *a = &tr->automation[param];
	clear_automation(a);
	int length = data ? (*env)->GetArrayLength(env, data) / (int)sizeof(float) : 0;
	if (length > 0 && (a->values = malloc(sizeof(float) * length))) {
		(*env)->GetByteArrayRegion(env, data, 0, length * sizeof(float), (jbyte *)a->values);
		a->length = length;
	}
	pthread_mutex_unlock(&lock);
}

AUTOMATION(Volume, P_VOLUME)
AUTOMATION(FilterCutoff, P_CUTOFF)
AUTOMATION(FilterResonance, P_RESONANCE)
AUTOMATION(DelayTime, P_DELAYTIME)
AUTOMATION(DelayFeedback, P_DELAYFEEDBACK)

JNIFN(void, setAutomationRecord)(JNIEnv *env, jobject self, jboolean on)
{
	recording = on;
}

JNIFN(jboolean, getAutomationRecord)(JNIEnv *env, jobject self)
{
	return recording;
}

/* ---------------------------------------------------------------- mixing */

JNIFN(void, InitSettings)(JNIEnv *env, jobject self, jfloat samplesperviewdivision)
{
	spvd = samplesperviewdivision;
}

static int grow_mixbuf(int shorts)
{
	if (shorts <= mixbuflen)
		return 1;
	float *grown = realloc(mixbuf, sizeof(float) * shorts);
	if (!grown)
		return 0;
	mixbuf = grown;
	mixbuflen = shorts;
	return 1;
}

JNIFN(jboolean, InitSoundBufferSettings)(JNIEnv *env, jobject self, jint minbuffer, jstring lockstring)
{
	pthread_mutex_lock(&lock);
	init_tracks();
	int ok = grow_mixbuf(minbuffer > 0 ? minbuffer : AUTO_STEP * 2);
	for (int t = 0; ok && t < TRACKS; t++)
		if (!tracks[t].delayline && !(tracks[t].delayline = calloc(DELAY_FRAMES * 2, sizeof(float))))
			ok = 0;
	pthread_mutex_unlock(&lock);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIFN(void, NativeSetLoopActive)(JNIEnv *env, jobject self, jboolean on)
{
	loopactive = on;
}

JNIFN(void, NativeSetLoopEndPos)(JNIEnv *env, jobject self, jint pos)
{
	loopendpos = pos;
}

JNIFN(jboolean, NativeIsEndLoopTriggered)(JNIEnv *env, jobject self)
{
	return looptriggered;
}

/* Events are placed by timeline position, so playback goes on from any sample; a jump starts the effects from silence. */
JNIFN(void, NativeSetPlayingEventToCaret)(JNIEnv *env, jobject self, jint currentsample)
{
	pthread_mutex_lock(&lock);
	for (int t = 0; currentsample != playpos && t < TRACKS; t++) {
		Track *tr = &tracks[t];
		if (tr->delayline)
			memset(tr->delayline, 0, DELAY_FRAMES * 2 * sizeof(float));
		for (int c = 0; c < 2; c++)
			tr->fx1[c] = tr->fx2[c] = tr->fy1[c] = tr->fy2[c] = 0;
	}
	playpos = currentsample;
	looptriggered = 0;
	pthread_mutex_unlock(&lock);
}

JNIFN(void, NativeSetPlayingEventToCaretForBPMChange)(JNIEnv *env, jobject self, jint currentsample)
{
	Java_Loop_ReLoop_trackObj_NativeSetPlayingEventToCaret(env, self, currentsample);
}

/* Renders one track's events over [from, from+frames) into trackbuf. */
static void render_events(Track *tr, long from, int frames)
{
	memset(trackbuf, 0, sizeof(float) * frames * 2);
	if (!tr->data || tr->frames == 0)
		return;
	for (int i = 0; i < tr->nevents; i++) {
		Event *e = &tr->events[i];
		long start = (long)((double)e->drawx * spvd);
		long end = (long)((double)(e->drawx + e->drawwidth) * spvd);
		if (i + 1 < tr->nevents) {               /* a later event cuts this one short */
			long next = (long)((double)tr->events[i + 1].drawx * spvd);
			if (next >= start && next < end)
				end = next;
		}
		long a = start > from ? start : from, b = end < from + frames ? end : from + frames;
		float pitch = (tr->isloop ? tr->pitch : e->pitch) / 100.0f;
		float amp = e->volume / 100.0f;
		for (long g = a; g < b; g++) {
			double pos = e->samplestart + (double)(g - start) * pitch;
			long p = (long)pos;
			float frac = (float)(pos - p);
			long q = p + 1;
			if (tr->isloop) {
				p %= tr->frames;
				q %= tr->frames;
			}
			for (int c = 0; c < 2; c++)
				trackbuf[(g - from) * 2 + c] = amp * (sample_at(tr, p, c) * (1 - frac) + sample_at(tr, q, c) * frac);
		}
	}
}

/* The parameter as a fader shows it: recorded where there is a recording and the control is not touched. */
static float parameter(Track *tr, int param, long pos, float current)
{
	Automation *a = &tr->automation[param];
	if (recording && a->trigger) {
		float *v = slot(a, pos, 1);
		if (v)
			*v = current;
		return current;
	}
	float v = a->trigger ? NAN : recorded(a, pos);
	return isnan(v) ? current : v;
}

static void apply_effects(Track *tr, int frames, float cutoff, float resonance, int delayms, float feedback)
{
	if (!tr->distortionbypass) {
		for (int i = 0; i < frames * 2; i++) {
			float v = trackbuf[i];
			v = v > tr->threshold ? tr->threshold : v < -tr->threshold ? -tr->threshold : v;
			trackbuf[i] = v * tr->gain;
		}
	}
	if (!tr->filterbypass && cutoff < 128) {     /* resonant low-pass biquad, open at 128 */
		double fc = 20.0 * pow(2.0, (cutoff < 0 ? 0 : cutoff) * 10.0 / 128.0);
		if (fc > RATE * 0.45)
			fc = RATE * 0.45;
		double q = 0.707 + (resonance < 0 ? 0 : resonance) / 128.0 * 9.0;
		double w = 2 * M_PI * fc / RATE, alpha = sin(w) / (2 * q), cw = cos(w), a0 = 1 + alpha;
		float b0 = (float)((1 - cw) / 2 / a0), b1 = (float)((1 - cw) / a0), a1 = (float)(-2 * cw / a0), a2 = (float)((1 - alpha) / a0);
		for (int i = 0; i < frames; i++) {
			for (int c = 0; c < 2; c++) {
				float x = trackbuf[i * 2 + c];
				float y = b0 * x + b1 * tr->fx1[c] + b0 * tr->fx2[c] - a1 * tr->fy1[c] - a2 * tr->fy2[c];
				tr->fx2[c] = tr->fx1[c];
				tr->fx1[c] = x;
				tr->fy2[c] = tr->fy1[c];
				tr->fy1[c] = y;
				trackbuf[i * 2 + c] = y;
			}
		}
	}
	int d = delayms * RATE / 1000;
	if (!tr->delaybypass && d > 0 && tr->delayline) {
		if (d >= DELAY_FRAMES)
			d = DELAY_FRAMES - 1;
		for (int i = 0; i < frames; i++) {
			int back = (tr->delaypos - d + DELAY_FRAMES) % DELAY_FRAMES;
			for (int c = 0; c < 2; c++) {
				float y = trackbuf[i * 2 + c] + feedback * tr->delayline[back * 2 + c];
				tr->delayline[tr->delaypos * 2 + c] = y;
				trackbuf[i * 2 + c] = y;
			}
			tr->delaypos = (tr->delaypos + 1) % DELAY_FRAMES;
		}
	}
}

JNIFN(jint, SoundGetBuffer)(JNIEnv *env, jobject self, jint globalsamples, jshortArray bufferout)
{
	int shorts = (*env)->GetArrayLength(env, bufferout);
	int frames = shorts / 2;
	pthread_mutex_lock(&lock);
	init_tracks();
	looptriggered = 0;
	long loopend = (long)((double)loopendpos * spvd);
	if (loopactive && globalsamples < loopend && globalsamples + frames >= loopend) {
		frames = (int)(loopend - globalsamples);
		looptriggered = 1;
	}
	if (!grow_mixbuf(frames * 2)) {
		pthread_mutex_unlock(&lock);
		return 0;
	}
	memset(mixbuf, 0, sizeof(float) * frames * 2);
	for (long from = globalsamples; from < globalsamples + frames;) {
		long slotend = (from / AUTO_STEP + 1) * AUTO_STEP;
		int n = (int)((slotend < globalsamples + frames ? slotend : globalsamples + frames) - from);
		for (int t = 0; t < TRACKS; t++) {
			Track *tr = &tracks[t];
			float level = parameter(tr, P_VOLUME, from, tr->level);
			float cutoff = parameter(tr, P_CUTOFF, from, tr->cutoff / 128.0f) * 128.0f;
			float resonance = parameter(tr, P_RESONANCE, from, tr->resonance / 128.0f) * 128.0f;
			int delayms = (int)(parameter(tr, P_DELAYTIME, from, tr->delayms / 500.0f) * 500.0f + 0.5f);
			float feedback = parameter(tr, P_DELAYFEEDBACK, from, tr->feedback);
			if (tr->mute)
				continue;
			render_events(tr, from, n);
			for (int i = 0; i < n * 2; i++)
				trackbuf[i] *= level;
			apply_effects(tr, n, cutoff, resonance, delayms, feedback);
			float *mix = mixbuf + (from - globalsamples) * 2;
			for (int i = 0; i < n * 2; i++)
				mix[i] += trackbuf[i];
		}
		from += n;
	}
	short *out = (*env)->GetShortArrayElements(env, bufferout, NULL);
	for (int i = 0; i < frames * 2; i++) {
		float v = mixbuf[i];
		out[i] = (short)(v > 32767 ? 32767 : v < -32768 ? -32768 : v);
	}
	(*env)->ReleaseShortArrayElements(env, bufferout, out, 0);
	playpos = globalsamples + frames;
	pthread_mutex_unlock(&lock);
	return frames * 2;
}

/* ---------------------------------------------------------------- waveform */

/* For each column, out[2i] and out[2i+1] are the lowest and highest y of the samples in it. */
JNIFN(void, GetWavDrawArray)(JNIEnv *env, jobject self, jint t, jintArray outarray, jint width, jint height)
{
	Track *tr = track(t);
	int len = (*env)->GetArrayLength(env, outarray);
	if (!tr || width <= 0 || len < width * 2)
		return;
	jint *out = (*env)->GetIntArrayElements(env, outarray, NULL);
	pthread_mutex_lock(&lock);
	for (int i = 0; i < width; i++) {
		long a = (long)i * tr->frames / width, b = (long)(i + 1) * tr->frames / width;
		float lo = 0, hi = 0;
		for (long f = a; f < b; f++) {
			for (int c = 0; c < 2; c++) {
				float v = sample_at(tr, f, c);
				lo = v < lo ? v : lo;
				hi = v > hi ? v : hi;
			}
		}
		out[2 * i] = (int)(height / 2 - hi * (height / 2) / 32768.0f);
		out[2 * i + 1] = (int)(height / 2 - lo * (height / 2) / 32768.0f);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseIntArrayElements(env, outarray, out, 0);
}
