<div id="${DocxViewUI_namespace}-${DocxViewUI_controlID}" class="docx-view" data-doc="$!DocxViewUI_docID" data-mimetype="$!DocxViewUI_mimetype"></div>
#if("$!DocxViewUI_docDownload" == "true")<a class="doc-download" href="$!DocxViewUI_docLoad">Download</a>#end

<script type="text/javascript">
jQuery(function($){
  var view = $('#${DocxViewUI_namespace}-${DocxViewUI_controlID}');
  #if($DocxViewUI_htmlLoad)$.get('$DocxViewUI_htmlLoad', {docID: '$!DocxViewUI_docID'}, function(html){ view.html(html); });
  #elseif($DocxViewUI_imgView)view.append($('<img/>').attr('src', '$DocxViewUI_imgView'));
  #elseif($DocxViewUI_docLoad)view.append($('<iframe width="100%" height="600"/>').attr('src', '$DocxViewUI_docLoad'));#end

});
</script>
