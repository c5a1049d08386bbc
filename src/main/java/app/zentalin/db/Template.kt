/*
 * Extends BaseLocationBreak with an archived flag and a sort position.
 */
package app.zentalin.db

interface Template : BaseLocationBreak {

    fun archived(): Boolean

    fun sortOrder(): Int

}
