package app.zentalin.common.data.dummy

class RotationDayDummy {
    var day = 0
    var templateIds = arrayListOf<String>()
}
