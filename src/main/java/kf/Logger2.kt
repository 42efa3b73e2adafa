package kf

typealias Logger2 = logging.Logger
