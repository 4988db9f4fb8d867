package app.router2

import app.nav.BaseRouteResult
import app.nav.UriRequest
import java.net.HttpURLConnection

/**
 * A URI matched in the action table: its handler runs the action.
 */
class CallbackResponse(request: UriRequest, val callback: Callback?) :
    BaseRouteResult(request, HttpURLConnection.HTTP_OK)
