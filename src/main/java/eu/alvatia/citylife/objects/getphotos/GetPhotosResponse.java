package eu.alvatia.citylife.objects.getphotos;

import com.google.gson.annotations.Expose;

/**
 * Gson model of the photos.search reply.
 */
public class GetPhotosResponse {

    /**
     * Gson leaves this null when the JSON has no response key, as in a VK error reply.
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
