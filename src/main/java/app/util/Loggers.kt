package app.util

typealias Logger2 = logging.Logger
typealias LogUtils = logging.LogUtils
