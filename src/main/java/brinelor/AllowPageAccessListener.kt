package brinelor

import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.security.ISecurityManager

/**
 * Decides a page's access once it is loaded: a page that isn't encrypted is free; an encrypted one
 * opens when the security manager grants the edition or publication, and is refused otherwise.
 */
class AllowPageAccessListener(
    private val listener: ISecurityCheckListener?,
    private val securityManager: ISecurityManager,
    private val editionGuid: String?,
    private val publicationGuid: String?
) : IContentManager.IContentListener<BaseReaderPage> {

    override fun deliverContent(content: BaseReaderPage?) {
        if (content?.isEncrypted != true || securityManager.hasAccess("Reader", false, editionGuid, publicationGuid))
            listener?.success()
        else
            securityManager.notifyAccessCheckFailure(ISecurityCheckListener.ACCESS_RESPONSE.DENIED, listener)
    }

    override fun failed(exception: ContentException?) {
        listener?.failed(exception)
    }
}
