package eu.alvatia.citylife.objects.getwall;

import com.google.gson.annotations.Expose;

import eu.alvatia.citylife.objects.getwall.realm.Response;

/**
 * Gson model of the wall.get reply.
 */
public class GetWallResponse {

    /**
     * An object, not a list as in users.get; null when the reply has no response key.
     */
    @Expose
    private Response response;

    /**
     * @return The response
     */
    public Response getResponse() {
        return response;
    }
}
