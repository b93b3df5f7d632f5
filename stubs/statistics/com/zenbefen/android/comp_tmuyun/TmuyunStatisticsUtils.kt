// Plain stand-in for the Tmuyun statistics SDK (an analytics service): see statistics.StandInStatisticsSdk.
package com.zenbefen.android.comp_tmuyun

class TmuyunStatisticsUtils : statistics.StandInStatisticsSdk()
