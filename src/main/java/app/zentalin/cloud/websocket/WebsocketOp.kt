package app.zentalin.cloud.websocket

/**
 * from() matches wire strings exactly and is case-sensitive, so changing an op string breaks
 * parsing of that message.
 */
enum class WebsocketOp(val op: String) {
    CHANGE("change"),

    /**
     * Request a subscription
     */
    SUBSCRIBE("subscribe"),

    /**
     * Acknowledgement from server of a successful subscription.
     */
    SUBSCRIBED("subscribed"),

    AuthorizedUsersChanged("authorizedUsersChanged"),

    InvitesChanged("invitesChanged"),

    SharedCalendarChanged("sharedCalendarChanged"),

    SharedCalendarEventsChanged("sharedCalendarEventsChanged"),

    ERROR("error");

    companion object {
        // Unknown ops map to ERROR
        fun from(op: String) = WebsocketOp.entries.find { it.op == op } ?: ERROR
    }
}
