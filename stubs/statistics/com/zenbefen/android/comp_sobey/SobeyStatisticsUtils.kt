// Plain stand-in for the Sobey statistics SDK (an analytics service): see statistics.StandInStatisticsSdk.
package com.zenbefen.android.comp_sobey

class SobeyStatisticsUtils : statistics.StandInStatisticsSdk()
