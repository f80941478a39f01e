/*
 * libTaximeter: the car-sharing fare meter behind JNIUtil._CarSharingMeter_*.
 *
 * Arguments are read in the callers' order (MainActivity.initMeter, PassengerView, the GPS observer),
 * which JNIUtil's parameter names follow. Times are times of day (hour, minute, second) and wrap at midnight.
 *
 * Model. Each handle has three seats (1..3). A seat is valid from Startup until End, paused included,
 * and is a rider while valid. Its full fare F = start price (day or night by the boarding time)
 * + distance by stage + waiting converted to distance + fuel surcharge. Its total T accrues each
 * increment of F times the seat's sharing rate at that moment: BaseRate[peak][N][k], N = riders now,
 * k = the seat's place among them by boarding order.
 *
 * Readings chosen where the callers leave the behaviour open:
 *  1. Init #2/#3 (day "...InMeterRange") are journey distances in metres where stage 1 and stage 2
 *     end: stage 1 is [0, #2), stage 2 [#2, #3), stage 3 from #3 on, by day and by night alike.
 *     A boundary <= 0 means that stage never ends. The start price is a flat charge at boarding.
 *     #19 is yuan per metre: waiting seconds / (#17 peak or #18 off peak) km * 1000 m * #19.
 *     A seconds-per-km value <= 0 makes waiting free.
 *  2. Paused seats still count in N; only End removes a rider.
 *  3. k is by boarding (Startup) order, 1 = earliest of the riders now.
 *  4. The start price and the fuel surcharge accrue at Startup and are discounted at the boarding rate.
 *  5. #41 (default driver count) and Startup's breach are accepted and change nothing.
 *  6. The rates arrive as fractions (0.6 = 60%) and are used as sent.
 *  7. End, Pause and Resume return the seat's total at that moment; End adds nothing.
 * Further readings:
 *  - Distance is the haversine distance between consecutive fixes (the central meridian #1 is not
 *    needed for it); it is always charged, also below the waiting speed threshold.
 *  - A fix slower than #16 km/h adds the seconds since the previous fix as waiting. Waiting accrues
 *    only from fixes; reads do not extrapolate to the read time.
 *  - Each increment uses day/night and peak at the fix time. The night and peak windows are
 *    [start, end) in minutes of the day, may wrap midnight, and are empty when start == end.
 *  - Outputs at a read time: unit price = price of the seat's current stage, day or night at the
 *    read time; rate = the seat's rate at the read time; driver rate = sum of all riders' rates then.
 *  - GetRateOfPassenger(peak, seat) gives BaseRate[peak][N][N] with N = min(riders other than
 *    that seat + 1, 3): the newcomer boards last.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define DAY_SECONDS 86400
#define PI 3.14159265358979323846
#define IDLE 0
#define RUNNING 1
#define PAUSED 2

struct seat {
	int state;
	long order; /* boarding sequence number */
	int breach;
	double journey; /* metres */
	double wait; /* seconds */
	double full; /* yuan, without sharing */
	double total; /* yuan, after sharing */
};

struct meter {
	double centralMeridian;
	double stageEnd[2]; /* metres where stage 1 and stage 2 end */
	double startPrice[2]; /* [0] day, [1] night, yuan */
	double unitPrice[2][3]; /* [night][stage], yuan per metre */
	int night[4], morningPeak[4], eveningPeak[4]; /* start hour, start minute, end hour, end minute */
	double waitSpeed; /* km/h */
	double waitSecondsPerKm[2]; /* [0] off peak, [1] peak */
	double waitPricePerMetre;
	double rate[2][4][4]; /* [peak][riders][place] */
	double fuelSurcharge;
	int defaultDrivers;

	int hasFix;
	int fixTime;
	double fixLng, fixLat;
	long nextOrder;
	struct seat seat[3];
};

static struct meter **meters;
static int meterCount;

static struct meter *find(jint handle)
{
	if (handle < 1 || handle > meterCount)
		return NULL;
	return meters[handle - 1];
}

static struct seat *find_seat(jint handle, jint index)
{
	struct meter *m = find(handle);
	if (m == NULL || index < 1 || index > 3)
		return NULL;
	return &m->seat[index - 1];
}

static int seconds_of_day(int hour, int min, int sec)
{
	return ((hour * 3600 + min * 60 + sec) % DAY_SECONDS + DAY_SECONDS) % DAY_SECONDS;
}

static int in_window(const int w[4], int t)
{
	int start = w[0] * 60 + w[1], end = w[2] * 60 + w[3], minute = t / 60;
	if (start == end)
		return 0;
	if (start < end)
		return minute >= start && minute < end;
	return minute >= start || minute < end;
}

static int is_night(struct meter *m, int t)
{
	return in_window(m->night, t);
}

static int is_peak(struct meter *m, int t)
{
	return in_window(m->morningPeak, t) || in_window(m->eveningPeak, t);
}

static int riders(struct meter *m)
{
	int i, n = 0;
	for (i = 0; i < 3; i++)
		if (m->seat[i].state != IDLE)
			n++;
	return n;
}

/* The seat's current sharing rate: its place by boarding order among the riders now. */
static double seat_rate(struct meter *m, struct seat *s, int peak)
{
	int i, place = 1;
	for (i = 0; i < 3; i++)
		if (m->seat[i].state != IDLE && m->seat[i].order < s->order)
			place++;
	return m->rate[peak][riders(m)][place];
}

static int stage_of(struct meter *m, double journey)
{
	if (m->stageEnd[0] <= 0 || journey < m->stageEnd[0])
		return 0;
	if (m->stageEnd[1] <= 0 || journey < m->stageEnd[1])
		return 1;
	return 2;
}

/* The price of driving `metres` on from `journey`, split over the stage boundaries. */
static double distance_price(struct meter *m, int night, double journey, double metres)
{
	double price = 0;
	while (metres > 0) {
		int stage = stage_of(m, journey);
		double part = metres;
		if (stage < 2 && m->stageEnd[stage] > 0 && m->stageEnd[stage] - journey < part)
			part = m->stageEnd[stage] - journey;
		price += part * m->unitPrice[night][stage];
		journey += part;
		metres -= part;
	}
	return price;
}

static double haversine(double lng1, double lat1, double lng2, double lat2)
{
	double r = PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
	double a = sin(dLat / 2) * sin(dLat / 2) + cos(lat1 * r) * cos(lat2 * r) * sin(dLng / 2) * sin(dLng / 2);
	return 2 * 6371000.0 * atan2(sqrt(a), sqrt(1 - a));
}

static void fill_rates(double rate[4][4], jdouble r1_1, jdouble r2_1, jdouble r2_2, jdouble r3_1, jdouble r3_2,
		jdouble r3_3)
{
	rate[1][1] = r1_1;
	rate[2][1] = r2_1;
	rate[2][2] = r2_2;
	rate[3][1] = r3_1;
	rate[3][2] = r3_2;
	rate[3][3] = r3_3;
}

JNIEXPORT jint JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1Init(JNIEnv *env, jclass cls,
		jdouble centralMeridian, jdouble dayStage1End, jdouble dayStage2End, jdouble dayStartPrice,
		jdouble dayPrice1, jdouble dayPrice2, jdouble dayPrice3, jdouble nightStartPrice,
		jdouble nightPrice1, jdouble nightPrice2, jdouble nightPrice3,
		jint nightStartHour, jint nightStartMinute, jint nightEndHour, jint nightEndMinute,
		jdouble waitSpeed, jdouble waitSecondsPerKmPeak, jdouble waitSecondsPerKmOffPeak, jdouble waitPricePerMetre,
		jint morningStartHour, jint morningStartMinute, jint morningEndHour, jint morningEndMinute,
		jint eveningStartHour, jint eveningStartMinute, jint eveningEndHour, jint eveningEndMinute,
		jdouble peak1_1, jdouble peak2_1, jdouble peak2_2, jdouble peak3_1, jdouble peak3_2, jdouble peak3_3,
		jdouble off1_1, jdouble off2_1, jdouble off2_2, jdouble off3_1, jdouble off3_2, jdouble off3_3,
		jdouble fuelSurcharge, jint defaultDrivers)
{
	struct meter *m = calloc(1, sizeof *m);
	int slot;

	m->centralMeridian = centralMeridian;
	m->stageEnd[0] = dayStage1End;
	m->stageEnd[1] = dayStage2End;
	m->startPrice[0] = dayStartPrice;
	m->startPrice[1] = nightStartPrice;
	m->unitPrice[0][0] = dayPrice1;
	m->unitPrice[0][1] = dayPrice2;
	m->unitPrice[0][2] = dayPrice3;
	m->unitPrice[1][0] = nightPrice1;
	m->unitPrice[1][1] = nightPrice2;
	m->unitPrice[1][2] = nightPrice3;
	m->night[0] = nightStartHour;
	m->night[1] = nightStartMinute;
	m->night[2] = nightEndHour;
	m->night[3] = nightEndMinute;
	m->waitSpeed = waitSpeed;
	m->waitSecondsPerKm[1] = waitSecondsPerKmPeak;
	m->waitSecondsPerKm[0] = waitSecondsPerKmOffPeak;
	m->waitPricePerMetre = waitPricePerMetre;
	m->morningPeak[0] = morningStartHour;
	m->morningPeak[1] = morningStartMinute;
	m->morningPeak[2] = morningEndHour;
	m->morningPeak[3] = morningEndMinute;
	m->eveningPeak[0] = eveningStartHour;
	m->eveningPeak[1] = eveningStartMinute;
	m->eveningPeak[2] = eveningEndHour;
	m->eveningPeak[3] = eveningEndMinute;
	fill_rates(m->rate[1], peak1_1, peak2_1, peak2_2, peak3_1, peak3_2, peak3_3);
	fill_rates(m->rate[0], off1_1, off2_1, off2_2, off3_1, off3_2, off3_3);
	m->fuelSurcharge = fuelSurcharge;
	m->defaultDrivers = defaultDrivers;

	for (slot = 0; slot < meterCount && meters[slot] != NULL; slot++)
		;
	if (slot == meterCount) {
		meters = realloc(meters, (meterCount + 1) * sizeof *meters);
		meterCount++;
	}
	meters[slot] = m;
	return slot + 1;
}

JNIEXPORT void JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1Uninit(JNIEnv *env, jclass cls,
		jint handle)
{
	struct meter *m = find(handle);
	if (m != NULL) {
		free(m);
		meters[handle - 1] = NULL;
	}
}

JNIEXPORT void JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1InputGPSLatLongDataWithGPSChanged(
		JNIEnv *env, jclass cls, jint handle, jint hour, jint min, jint sec, jdouble lng, jdouble lat, jdouble speed)
{
	struct meter *m = find(handle);
	int i, t, night, peak, waiting;
	double metres, seconds;

	if (m == NULL)
		return;
	t = seconds_of_day(hour, min, sec);
	if (m->hasFix) {
		metres = haversine(m->fixLng, m->fixLat, lng, lat);
		seconds = (t - m->fixTime + DAY_SECONDS) % DAY_SECONDS;
		night = is_night(m, t);
		peak = is_peak(m, t);
		waiting = speed * 3.6 < m->waitSpeed;
		for (i = 0; i < 3; i++) {
			struct seat *s = &m->seat[i];
			double add;
			if (s->state != RUNNING)
				continue;
			add = distance_price(m, night, s->journey, metres);
			s->journey += metres;
			if (waiting) {
				s->wait += seconds;
				if (m->waitSecondsPerKm[peak] > 0)
					add += seconds / m->waitSecondsPerKm[peak] * 1000 * m->waitPricePerMetre;
			}
			s->full += add;
			s->total += add * seat_rate(m, s, peak);
		}
	}
	m->hasFix = 1;
	m->fixTime = t;
	m->fixLng = lng;
	m->fixLat = lat;
}

static void startup(jint handle, int index, int hour, int min, int sec, int breach)
{
	struct meter *m = find(handle);
	struct seat *s;
	int t;
	double add;

	if (m == NULL)
		return;
	s = &m->seat[index - 1];
	t = seconds_of_day(hour, min, sec);
	memset(s, 0, sizeof *s);
	s->state = RUNNING;
	s->order = ++m->nextOrder;
	s->breach = breach;
	add = m->startPrice[is_night(m, t)] + m->fuelSurcharge;
	s->full = add;
	s->total = add * seat_rate(m, s, is_peak(m, t));
}

/*
 * Pause (RUNNING to PAUSED), Resume (PAUSED to RUNNING) and End (from = IDLE: any valid state to IDLE).
 * A seat never started is left as it is. The seat's total is returned.
 */
static double change_state(jint handle, int index, int from, int to)
{
	struct seat *s = find_seat(handle, index);
	if (s == NULL || s->state == IDLE)
		return 0;
	if (s->state == from || from == IDLE)
		s->state = to;
	return s->total;
}

#define SEAT_CONTROL(n) \
JNIEXPORT void JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1Startup##n(JNIEnv *env, \
		jclass cls, jint handle, jint hour, jint min, jint sec, jint breach) \
{ \
	startup(handle, n, hour, min, sec, breach); \
} \
JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1Pause##n(JNIEnv *env, \
		jclass cls, jint handle, jint hour, jint min, jint sec) \
{ \
	return change_state(handle, n, RUNNING, PAUSED); \
} \
JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1Resume##n(JNIEnv *env, \
		jclass cls, jint handle, jint hour, jint min, jint sec) \
{ \
	return change_state(handle, n, PAUSED, RUNNING); \
} \
JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1End##n(JNIEnv *env, \
		jclass cls, jint handle, jint hour, jint min, jint sec) \
{ \
	return change_state(handle, n, IDLE, IDLE); \
}

SEAT_CONTROL(1)
SEAT_CONTROL(2)
SEAT_CONTROL(3)

JNIEXPORT jint JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1IsPeakTimeStepSelection(
		JNIEnv *env, jclass cls, jint handle, jint hour, jint min, jint sec)
{
	struct meter *m = find(handle);
	return m != NULL && is_peak(m, seconds_of_day(hour, min, sec));
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetRateOfPassenger(
		JNIEnv *env, jclass cls, jint handle, jint peak, jint index)
{
	struct meter *m = find(handle);
	int n;

	if (m == NULL || index < 1 || index > 3)
		return 0;
	n = riders(m) - (m->seat[index - 1].state != IDLE) + 1;
	if (n > 3)
		n = 3;
	return m->rate[peak != 0][n][n];
}

/* The outputs: reads of a valid seat (Startup to End) at a time of day; they change nothing. */
static struct seat *valid_seat(jint handle, jint index)
{
	struct seat *s = find_seat(handle, index);
	return s != NULL && s->state != IDLE ? s : NULL;
}

JNIEXPORT jint JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetOutputResult_1lpbIsValid(
		JNIEnv *env, jclass cls, jint handle, jint index, jint hour, jint min, jint sec)
{
	return valid_seat(handle, index) != NULL;
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetOutputResult_1lpdJourneyInMeter(
		JNIEnv *env, jclass cls, jint handle, jint index, jint hour, jint min, jint sec)
{
	struct seat *s = valid_seat(handle, index);
	return s != NULL ? s->journey : 0;
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetOutputResult_1lpdUnitPriceInMeter(
		JNIEnv *env, jclass cls, jint handle, jint index, jint hour, jint min, jint sec)
{
	struct meter *m = find(handle);
	struct seat *s = valid_seat(handle, index);
	if (s == NULL)
		return 0;
	return m->unitPrice[is_night(m, seconds_of_day(hour, min, sec))][stage_of(m, s->journey)];
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetOutputResult_1lpdCurRateInPercent(
		JNIEnv *env, jclass cls, jint handle, jint index, jint hour, jint min, jint sec)
{
	struct meter *m = find(handle);
	struct seat *s = valid_seat(handle, index);
	if (s == NULL)
		return 0;
	return seat_rate(m, s, is_peak(m, seconds_of_day(hour, min, sec)));
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetOutputResult_1lpFullFarePriceInRMB(
		JNIEnv *env, jclass cls, jint handle, jint index, jint hour, jint min, jint sec)
{
	struct seat *s = valid_seat(handle, index);
	return s != NULL ? s->full : 0;
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetOutputResult_1lpdTotalPriceInRMB(
		JNIEnv *env, jclass cls, jint handle, jint index, jint hour, jint min, jint sec)
{
	struct seat *s = valid_seat(handle, index);
	return s != NULL ? s->total : 0;
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetOutputResult_1lpdWaitTimeInSecond(
		JNIEnv *env, jclass cls, jint handle, jint index, jint hour, jint min, jint sec)
{
	struct seat *s = valid_seat(handle, index);
	return s != NULL ? s->wait : 0;
}

JNIEXPORT jdouble JNICALL Java_com_rallevik_driver_utils_JNIUtil__1CarSharingMeter_1GetOutputResult_1lpdDriverRateInPercent(
		JNIEnv *env, jclass cls, jint handle, jint index, jint hour, jint min, jint sec)
{
	struct meter *m = find(handle);
	int i, peak;
	double sum = 0;

	if (valid_seat(handle, index) == NULL)
		return 0;
	peak = is_peak(m, seconds_of_day(hour, min, sec));
	for (i = 0; i < 3; i++)
		if (m->seat[i].state != IDLE)
			sum += seat_rate(m, &m->seat[i], peak);
	return sum;
}
