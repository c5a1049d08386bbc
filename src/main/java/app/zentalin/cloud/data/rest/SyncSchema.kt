/*
 * Names sync schema versions: Default is 0 and Current is 2.
 */
package app.zentalin.cloud.data.rest

enum class SyncSchema(val version: Int){
    Default(0),
    Current(2),
}
