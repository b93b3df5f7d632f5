// Plain stand-in for the Haibo statistics SDK (an analytics service): see statistics.StandInStatisticsSdk.
package com.zenbefen.android.comp_hmas_haibo_statistic

class HmasHaiboStatisticUtils : statistics.StandInStatisticsSdk()
