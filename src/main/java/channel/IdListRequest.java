/*
 * Value object that ChannelMessageCodec writes and reads as request id, then tags; toPigeon turns
 * it into the library's debug settings, and instances compare by value.
 */
package channel;

import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;

import java.util.List;
import java.util.Objects;

/** Optional request id and tag list, converted into the library's settings object. */
class IdListRequest {
  IdListRequest(
    Integer requestId, 
    List<String> tags    ) {
      this.requestId = requestId;
      this.tags = tags;
  }

  /**
   * The builder needs a context. A null request id leaves the builder's default; otherwise it goes
   * to setDebugGeography as it is. Each tag is added as a test device hashed id in list order, and
   * a null list adds none.
   */
  ConsentDebugSettings toPigeon(Context context) {
    ConsentDebugSettings.Builder pigeonInstance = new ConsentDebugSettings.Builder(context);
    if (requestId != null) {
      pigeonInstance.setDebugGeography(requestId);
    }
    if (tags != null) {
      for (String tag : tags) {
        pigeonInstance.addTestDeviceHashedId(tag);
      }
    }
    return pigeonInstance.build();
  }

  private final Integer requestId;

  Integer getRequestId() {
    return requestId;
  }

  private final List<String> tags;

  List<String> getTags() {
    return tags;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof IdListRequest)) {
      return false;
    }
    IdListRequest that = (IdListRequest) o;
    // Tags compare with List.equals, element by element in order, so the same tags in another
    // order are not equal.
    return Objects.equals(requestId, that.getRequestId()) && Objects.equals(tags, that.getTags());
  }

  @Override
  public int hashCode() {
    return Objects.hash(requestId, tags);
  }
}
