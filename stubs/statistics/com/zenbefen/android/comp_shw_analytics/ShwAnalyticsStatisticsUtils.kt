// Plain stand-in for the ShwAnalytics statistics SDK (an analytics service): see statistics.StandInStatisticsSdk.
package com.zenbefen.android.comp_shw_analytics

class ShwAnalyticsStatisticsUtils : statistics.StandInStatisticsSdk()
