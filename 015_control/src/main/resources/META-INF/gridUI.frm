<div id="${simpleGridUI_namespace}-${simpleGridUI_controlID}"></div>
<script type="text/javascript">
Ext.onReady(function(){
  var columns = $simpleGridUI_column.items;
  var fields = [];
  Ext.each(columns, function(c){ if (c.dataIndex) fields.push(c.dataIndex); });
  Ext.ns('${simpleGridUI_namespace}').${simpleGridUI_controlID} = Ext.create('Ext.grid.Panel', {
    id: '${simpleGridUI_namespace}-${simpleGridUI_controlID}-grid',
    renderTo: '${simpleGridUI_namespace}-${simpleGridUI_controlID}',
    columns: columns,
#if("$!simpleGridUI_editable" == "true")
    plugins: [Ext.create('Ext.grid.plugin.CellEditing', {clicksToEdit: 1})],
#end
    store: Ext.create('Ext.data.Store', {
      fields: fields,
      idProperty: '${simpleGridUI_rowID}',
      autoLoad: #if("$!simpleGridUI_firstLoad" == "false") false #else true #end,
      proxy: {type: 'ajax', url: '${simpleGridUI_serviceUrl}', timeout: #if($simpleGridUI_delay) ${simpleGridUI_delay} #else 30000 #end,
        reader: {type: 'json', root: 'items', totalProperty: 'total'}}
    })
  });
});
</script>
