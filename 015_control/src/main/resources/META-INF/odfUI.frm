<div id="${ODFViewUI_namespace}-${ODFViewUI_controlID}" class="odf-view" data-mimetype="$!ODFViewUI_mimetype"></div>
#if("$!ODFViewUI_docDownload" == "true")<a class="doc-download" href="$!ODFViewUI_docID">Download</a>#end

<script type="text/javascript">
jQuery(function(){
  new odf.OdfCanvas(document.getElementById('${ODFViewUI_namespace}-${ODFViewUI_controlID}')).load('$!ODFViewUI_docID');
});
</script>
