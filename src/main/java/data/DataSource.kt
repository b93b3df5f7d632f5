package data

/** Where DataRepository.load takes a value from: an asset, a file path, or the network. */
enum class DataSource { Assets, File, Network }
