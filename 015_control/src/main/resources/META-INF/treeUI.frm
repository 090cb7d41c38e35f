<div id="${TreeMenuUI_namespace}-${TreeMenuUI_controlID}"></div>
<script type="text/javascript">
Ext.onReady(function(){
  Ext.ns('${TreeMenuUI_namespace}').${TreeMenuUI_controlID} = Ext.create('Ext.tree.Panel', {
    renderTo: '${TreeMenuUI_namespace}-${TreeMenuUI_controlID}',
    rootVisible: false,
    store: Ext.create('Ext.data.TreeStore', {root: {expanded: true, children: ${TreeMenuUI_data}}})#if($TreeMenuUI_onLoad),
    listeners: {afterrender: ${TreeMenuUI_onLoad}}#end

  });
});
</script>
