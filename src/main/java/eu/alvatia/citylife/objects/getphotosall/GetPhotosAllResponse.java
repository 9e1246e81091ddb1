package eu.alvatia.citylife.objects.getphotosall;

import com.google.gson.annotations.Expose;

/**
 * Gson model of the photos.getAll reply.
 */
public class GetPhotosAllResponse {

    /**
     * Null when the JSON has no response key, as in a VK error reply.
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
