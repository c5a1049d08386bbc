package app.zentalin.db

class TemplateAndroidCalendar : Template {

    override fun sortOrder(): Int {
        TODO("Not yet implemented")
    }

    override fun archived(): Boolean {
        TODO("Not yet implemented")
    }

    override fun breaks(): List<Break> {
        TODO("Not yet implemented")
    }

    override fun location(): Location? {
        TODO("Not yet implemented")
    }

    override fun abbreviation(): String {
        TODO("Not yet implemented")
    }

    override fun color(): String {
        TODO("Not yet implemented")
    }

    override fun title(): String {
        TODO("Not yet implemented")
    }

    override fun startTime(): Double {
        TODO("Not yet implemented")
    }

    override fun endTime(): Double {
        TODO("Not yet implemented")
    }

    override fun allDay(): Boolean {
        TODO("Not yet implemented")
    }

    override fun alert(): Double? {
        TODO("Not yet implemented")
    }

    override fun uuid(): String {
        TODO("Not yet implemented")
    }

    override fun cloudId(): String {
        TODO("Not yet implemented")
    }

    override fun cloudInSync(): Boolean {
        TODO("Not yet implemented")
    }

    override fun localLastModified(): Double {
        TODO("Not yet implemented")
    }

    override fun cloudLastModified(): Double {
        TODO("Not yet implemented")
    }

    override fun cloudClassName(): String {
        TODO("Not yet implemented")
    }

    override fun deleted(): Boolean {
        TODO("Not yet implemented")
    }

}
