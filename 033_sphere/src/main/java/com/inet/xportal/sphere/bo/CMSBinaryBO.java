package com.inet.xportal.sphere.bo;

import com.inet.xportal.nosql.web.annotation.FileserverAnnotation;
import com.inet.xportal.nosql.web.bf.MagicContentBF;
import com.inet.xportal.nosql.web.bo.AbstractBaseFileBO;
import com.inet.xportal.nosql.web.data.SearchDTO;
import com.inet.xportal.nosql.web.model.FileInfoModel;
import com.inet.xportal.web.cache.CSSManager;
import com.inet.xportal.web.context.ContentContext;
import com.inet.xportal.web.exception.WebOSBOException;
import com.inet.xportal.xdb.query.Query;
import com.inet.xportal.xdb.query.impl.QueryImpl;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * Binary store for design files in "cms-design-binary"; removals also evict matching theme CSS
 * from the CSS cache.
 */
@Named("CMSDesignBinaryBO")
@FileserverAnnotation(matrix = 0, media = true)
public class CMSBinaryBO extends AbstractBaseFileBO<FileInfoModel> {

    @Inject
    protected CMSBinaryBO(@ContentContext(context = "CloudSphere") MagicContentBF magicContentBF) {
        super(magicContentBF, "cms-design-binary");
    }

    /**
     * query by fieldname's binary
     * @param folder folder name
     * @param fieldname field name
     * @return list of file
     * @throws WebOSBOException if exception occurs
     */
    public SearchDTO<FileInfoModel> queryByPlugin(String folder, String fieldname) throws WebOSBOException {
        Query query = (Query) new QueryImpl().field("folder").equal(folder);
        query = (Query) query.field("fieldname").equal(fieldname);
        return super.query((QueryImpl) query);
    }

    /**
     * remove and unregister by folder
     *
     * @param folder remove files by folder's name
     */
    @Override
    public void removeByFolder(String folder) {
        // Matching files are read before the delete, because afterwards their names are no longer
        // there to evict.
        SearchDTO<FileInfoModel> list = super.query((QueryImpl) new QueryImpl().field("folder").equal(folder));
        cssCacheRemove(list);
        super.removeByFolder(folder);
    }

    /**
     * remove and unregister by folder top node's name
     *
     * @param folder remove files by folder's name
     * @param file   remove files by file's name
     */
    @Override
    public void removeByFolder(String folder, String file) {
        SearchDTO<FileInfoModel> list = super.query((QueryImpl) ((Query) new QueryImpl().field("folder").equal(folder)).field("file").equal(file));
        cssCacheRemove(list);
        super.removeByFolder(folder, file);
    }

    /**
     * Only files whose fieldname is "theme" are evicted from the CSS cache; a null or empty result
     * does nothing.
     */
    private void cssCacheRemove(SearchDTO<FileInfoModel> list) {
        if (list != null && list.getTotal() > 0) {
            for (FileInfoModel infoModel : list.getItems()) {
                if ("theme".equals(infoModel.getFieldname())) {
                    CSSManager.INSTANCE.cache(true).removeByName(infoModel.getFile());
                }
            }
        }
    }

    @Override
    protected Class<FileInfoModel> getClassConvetor() {
        return FileInfoModel.class;
    }
}
